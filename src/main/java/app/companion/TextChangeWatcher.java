/*
 * Sends the text to a callback as a String after each change, with a null text passed as the empty
 * string. Only onTextChanged does any work. Both kinds behave the same, so the callback receives
 * the whole new text after every edit.
 */
package app.companion;

import android.text.Editable;
import android.text.TextWatcher;

import app.function.Callback;

public final class TextChangeWatcher implements TextWatcher {

    public final int kind;

    public final Callback callback;

    public TextChangeWatcher(Callback callback, int i) {
        this.kind = i;
        this.callback = callback;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (this.kind) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (this.kind) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (this.kind) {
            case 0:
                // The full current text is passed on, not just the range given by start and count.
                String string = s != null ? s.toString() : null;
                if (string == null) {
                    string = "";
                }
                this.callback.invoke(string);
                break;
            default:
                String string2 = s != null ? s.toString() : null;
                if (string2 == null) {
                    string2 = "";
                }
                this.callback.invoke(string2);
                break;
        }
    }
}
