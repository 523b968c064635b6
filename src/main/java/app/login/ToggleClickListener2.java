/*
 * Click listener with two separate uses, chosen by constructor. Kind 0 flips one of the draft's
 * password-visibility flags and calls AuthView.updatePasswordToggle for that toggle. Kind 1 puts a
 * fixed label into an EditText and re-renders a ledger category grid with it.
 */
package app.login;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.timetable.PhoneForm;
import app.util.DateHolder;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;

public final class ToggleClickListener2 implements View.OnClickListener {
    public final int kind;
    /**
     * In kind 0, true selects the confirm-password flag and false the password flag; in kind 1 it
     * is passed straight to renderCategoryGrid.
     */
    public final boolean selected;
    public final View target;
    public final View anchor;
    public final String label;
    public final Object payload;

    public ToggleClickListener2(DateHolder dateHolder, TextView textView, AuthView authView, String str, boolean z) {
        this.kind = 0;
        this.selected = z;
        this.target = authView;
        this.anchor = textView;
        this.label = str;
        this.payload = dateHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                boolean z = this.selected;
                AuthView authView = (AuthView) this.target;
                PhoneForm phoneForm = authView.draft;
                TextView textView = (TextView) this.anchor;
                String str = this.label;
                DateHolder dateHolder = (DateHolder) this.payload;
                if (z) {
                    // XOR with true toggles the flag: false becomes true and true becomes false.
                    phoneForm.confirmPasswordVisible ^= true;
                } else {
                    phoneForm.passwordVisible ^= true;
                }
                AuthView.updatePasswordToggle(dateHolder, textView, authView, str, z);
                return;
            default:
                EditText editText = (EditText) this.target;
                String str2 = this.label;
                // The text is set first, then the grid is rendered with that same EditText.
                editText.setText(str2);
                boolean z2 = this.selected;
                LedgerActivity.renderCategoryGrid((LinearLayout) this.anchor, (LedgerActivity) this.payload, editText, z2);
                return;
        }
    }

    public ToggleClickListener2(EditText editText, String str, boolean z, LinearLayout linearLayout, LedgerActivity ledgerActivity) {
        this.kind = 1;
        this.target = editText;
        this.label = str;
        this.selected = z;
        this.anchor = linearLayout;
        this.payload = ledgerActivity;
    }
}
