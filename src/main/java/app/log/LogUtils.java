package app.log;

import android.util.Log;

/** Logging with the cause's message appended to the given prefix. */
public final class LogUtils {
    private LogUtils() {
    }

    public static void logWithCause(Throwable cause, StringBuilder message, String tag) {
        Log.w(tag, message.append(cause.getMessage()).toString(), cause);
    }
}
