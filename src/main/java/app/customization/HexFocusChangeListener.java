/*
 * Commits a colour row's hex field through CustomizationView.commitHexInput when the field loses
 * focus, for example when the user taps elsewhere.
 */
package app.customization;

import android.view.View;
import android.widget.EditText;

import app.util.DateHolder;

public final class HexFocusChangeListener implements View.OnFocusChangeListener {
    public final EditText input;
    public final int kind;
    public final String key;
    public final CustomizationView host;
    public final String original;
    public final DateHolder holder;

    public HexFocusChangeListener(int i, DateHolder dateHolder, EditText editText, String str, String str2, CustomizationView customizationView) {
        this.kind = i;
        this.host = customizationView;
        this.input = editText;
        this.original = str;
        this.holder = dateHolder;
        this.key = str2;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        // Only focus loss commits, so partial text typed while the field has focus is never
        // validated midway.
        if (!z) {
            CustomizationView.commitHexInput(this.kind, this.holder, this.input, this.original, this.key, this.host);
        }
    }
}
