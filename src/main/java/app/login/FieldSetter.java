package app.login;

import app.function.Callback;
import kotlin.Unit;
import app.util.Intrinsics;

/**
 * Both kinds store the text as the account exactly as typed, with no filtering or trimming.
 */
public final class FieldSetter implements Callback {
    public final int kind;
    public final AuthView view;

    public FieldSetter(AuthView authView, int i) {
        this.kind = i;
        this.view = authView;
    }

    @Override // app.function.Callback
    public final Object invoke(Object obj) {
        int i = this.kind;
        String str = (String) obj;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter("it", str);
                this.view.draft.account = str;
                return Unit.INSTANCE;
            default:
                Intrinsics.checkNotNullParameter("it", str);
                this.view.draft.account = str;
                return Unit.INSTANCE;
        }
    }
}
