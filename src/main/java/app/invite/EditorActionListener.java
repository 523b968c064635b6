/*
 * Lets a text field's keyboard "done" action run the supplied presenter, which is cast to
 * DispatchTask and called; any other editor action is left unhandled.
 */
package app.invite;

import android.view.KeyEvent;
import android.widget.TextView;

import app.overlay.DispatchTask;
import app.util.Callback;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final Callback presenter;

    public EditorActionListener(Callback callback, int i) {
        this.kind = i;
        this.presenter = callback;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
        boolean z4 = false;
        // Both branches behave the same, so the kind value changes nothing here.
        switch (this.kind) {
            case 0:
                // 6 is the "done" IME action
                if (i == 6) {
                    ((DispatchTask) this.presenter).call();
                    // Returning true tells Android the action was handled; every other action id
                    // returns false so default handling proceeds.
                    z4 = true;
                }
                return z4;
            default:
                if (i == 6) {
                    ((DispatchTask) this.presenter).call();
                    z4 = true;
                }
                return z4;
        }
    }
}
