/*
 * Keyboard action listener for AuthView fields: on the Done action it submits unless the view is
 * busy. Both kinds run identical code.
 */
package app.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final int kind;
    public final AuthView view;

    public EditorActionHandler(AuthView authView, int i) {
        this.kind = i;
        this.view = authView;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        switch (this.kind) {
            case 0:
                // Other actions return false so the framework's default handling still runs.
                if (i != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                AuthView authView = this.view;
                if (!authView.busy) {
                    authView.onSubmit.invoke();
                }
                // Done is consumed even while busy, so the press is swallowed without a second
                // submit.
                return true;
            default:
                if (i != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                AuthView authView2 = this.view;
                if (!authView2.busy) {
                    authView2.onSubmit.invoke();
                }
                return true;
        }
    }
}
