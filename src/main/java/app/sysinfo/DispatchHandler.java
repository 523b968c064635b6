package app.sysinfo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.widget.support.AppHelper;
import app.widget.support.DispatchCallback;

/**
 * The handler of AppHelper's dispatch thread: message 256 hands its payload to the callback
 * registered for its code's group (arg1 / 100).
 */
public final class DispatchHandler extends Handler {
    public DispatchHandler(Looper looper, int kind) {
        super(looper);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what != 256 || AppHelper.callbacks == null) {
            return;
        }
        DispatchCallback callback = AppHelper.callbacks.get(message.arg1 / 100);
        if (callback != null) {
            callback.workEvent(message.obj, message.arg1);
        }
    }
}
