/*
 * Unregisters a listener in two steps. If the holder has a context, it dispatches code 32790 with
 * the shared holder's state. It then removes this object from the SDK counter's listener list
 * under the class lock, and any failure there is ignored.
 */
package app.oaid;

import android.content.Context;

import app.widget.support.AppHelper;
import app.sdk.SdkCounter;

import java.util.concurrent.CopyOnWriteArrayList;

public final class CheckedListener {
    public final Holder state;

    public CheckedListener(Holder state) {
        this.state = state;
    }

    public final void detach() {
        Context ctx = this.state.context;
        if (ctx != null) {
            Holder holder = StateHolder.getInstance(ctx).state;
            AppHelper.dispatch(ctx, 32790, holder, null);
        }

        String tag = SdkCounter.TAG;
        synchronized (SdkCounter.class) {
            try {
                CopyOnWriteArrayList listeners = SdkCounter.listeners;
                if (listeners != null) {
                    listeners.remove(this);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
