/*
 * Input callback for three AuthView fields chosen by kind: 0 SMS code, 1 invite code, and any
 * other kind phone number. Each branch normalizes the typed text and stores it in the view's
 * draft. It then writes the normalized text back into the FormField held in field, so the box
 * shows what was kept.
 */
package app.login;

import java.util.Locale;

import app.function.Callback;
import kotlin.Unit;
import app.text.StringSplitter;
import app.timetable.PhoneForm;
import app.util.DateHolder;
import app.util.Intrinsics;

public final class TextHandler implements Callback {
    public final int kind;
    public final AuthView view;
    /**
     * Holds the FormField; it is read at call time, so it may be filled in after this handler is
     * created.
     */
    public final DateHolder field;

    public TextHandler(AuthView authView, DateHolder dateHolder, int i) {
        this.kind = i;
        this.view = authView;
        this.field = dateHolder;
    }

    @Override // app.function.Callback
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                String str = (String) obj;
                Intrinsics.checkNotNullParameter("it", str);
                AuthView authView = this.view;
                // keep only the digits 0-9
                StringBuilder digits = new StringBuilder();
                int length = str.length();
                for (int i = 0; i < length; i++) {
                    char c = str.charAt(i);
                    if ('0' <= c && c <= '9') {
                        digits.append(c);
                    }
                }
                // Only ASCII digits survive, so "12a3 4" becomes "1234"; StringSplitter.truncate
                // is then applied with limit 6.
                authView.draft.smsCode = StringSplitter.truncate(6, digits.toString());
                Object obj2 = this.field.value;
                if (obj2 != null) {
                    ((FormField) obj2).setValue(authView.draft.smsCode);
                    return Unit.INSTANCE;
                }
                // Reached only when the field holder was never filled.
                Intrinsics.throwUninitializedPropertyAccessException("code");
                throw null;
            case 1:
                String str2 = (String) obj;
                Intrinsics.checkNotNullParameter("it", str2);
                AuthView authView2 = this.view;
                PhoneForm phoneForm = authView2.draft;
                Locale locale = Locale.ROOT;
                Intrinsics.checkNotNullExpressionValue("ROOT", locale);
                // Locale.ROOT keeps upper-casing independent of the device language; under a
                // Turkish locale 'i' would otherwise become a dotted capital.
                String upperCase = str2.toUpperCase(locale);
                Intrinsics.checkNotNullExpressionValue("toUpperCase(...)", upperCase);
                phoneForm.inviteCode = upperCase;
                Object obj3 = this.field.value;
                if (obj3 != null) {
                    ((FormField) obj3).setValue(authView2.draft.inviteCode);
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("invite");
                throw null;
            default:
                String str3 = (String) obj;
                Intrinsics.checkNotNullParameter("it", str3);
                AuthView authView3 = this.view;
                // keep only the digits 0-9
                StringBuilder digits2 = new StringBuilder();
                int length2 = str3.length();
                for (int i = 0; i < length2; i++) {
                    char c = str3.charAt(i);
                    if ('0' <= c && c <= '9') {
                        digits2.append(c);
                    }
                }
                // Same digit filter for the phone number, with limit 11.
                authView3.draft.phone = StringSplitter.truncate(11, digits2.toString());
                Object obj4 = this.field.value;
                if (obj4 != null) {
                    ((FormField) obj4).setValue(authView3.draft.phone);
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mobile");
                throw null;
        }
    }
}
