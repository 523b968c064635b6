/*
 * Commits a colour row's hex text field when the keyboard's done action fires, sharing
 * CustomizationView.commitHexInput with the focus-loss path.
 */
package app.customization;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import app.util.DateHolder;

public final class HexEditorActionListener implements TextView.OnEditorActionListener {
    public final EditText input;
    public final int kind;
    public final String key;
    public final CustomizationView host;
    public final String original;
    public final DateHolder holder;

    public HexEditorActionListener(int i, DateHolder dateHolder, EditText editText, String str, String str2, CustomizationView customizationView) {
        this.input = editText;
        // kind carries the page generation captured when the row was built, and commitHexInput
        // ignores the edit once the page generation has moved on.
        this.kind = i;
        this.host = customizationView;
        this.original = str;
        this.holder = dateHolder;
        this.key = str2;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Action 6 is EditorInfo.IME_ACTION_DONE; returning false for other actions leaves them to
        // default handling.
        if (i != 6) {
            return false;
        }
        CustomizationView.commitHexInput(this.kind, this.holder, this.input, this.original, this.key, this.host);
        // Clearing focus also fires the focus listener, which commits again; if the first commit
        // accepted the value, the holder already matches it and no second change is sent.
        this.input.clearFocus();
        return true;
    }
}
