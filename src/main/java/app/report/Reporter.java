package app.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.widget.support.DispatchCallback;

/** Hands reports to their callback on the analytics report thread; a code's report is queued until it runs. */
public final class Reporter {
    private static Handler handler;

    private Reporter() {
    }

    public static synchronized boolean isQueued(int code) {
        return handler != null && handler.hasMessages(code);
    }

    /** Without a context or callback nothing is sent. */
    public static synchronized void send(Context context, int code, DispatchCallback callback, Object payload) {
        if (context == null || callback == null) {
            return;
        }
        if (handler == null) {
            HandlerThread thread = new HandlerThread("tie_report");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        Message message = Message.obtain(handler, () -> callback.onDispatch(payload, code));
        message.what = code;
        handler.sendMessage(message);
    }
}
