/*
 * Routes messages on a given looper to callbacks registered in AppHelper, choosing the callback by
 * the message's code.
 */
package app.sysinfo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.widget.support.AppHelper;
import app.widget.support.DispatchCallback;

/** The handler of AppHelper's dispatch thread: hands each event (message 256) to its code group's callback. */
public final class DispatchHandler extends Handler {
    public final int kind;

    public DispatchHandler(Looper looper, int kind) {
        super(looper);
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message message) {
        // Other message kinds, and any message arriving before callbacks are registered, are
        // dropped.
        if (message.what != 256 || AppHelper.callbacks == null) {
            return;
        }
        // The code group is arg1 divided by 100, so code 305 goes to the group 3 callback along
        // with the full code.
        DispatchCallback callback = AppHelper.callbacks.get(message.arg1 / 100);
        if (callback != null) {
            callback.onDispatch(message.obj, message.arg1);
        }
    }
}
