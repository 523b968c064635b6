/*
 * Wraps a callback in a click listener that runs it on every click, unless the disabled flag fixed
 * at construction is set.
 */
package app.drawer;

import android.view.View;

public final class FlagClickListener implements View.OnClickListener {
    public final boolean disabled;
    public final CallbackInvoker callback;

    public FlagClickListener(boolean disabled,
                             CallbackInvoker callbackInvoker) {
        this.disabled = disabled;
        this.callback = callbackInvoker;
    }

    @Override
    public final void onClick(View view) {
        if (!this.disabled) {
            this.callback.invoke();
        }
    }
}
