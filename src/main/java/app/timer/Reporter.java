package app.timer;

import android.os.Handler;

/** The analytics foreground checker's handler; the check is running while its message 771 waits. */
public final class Reporter {
    public static Handler handler;

    private Reporter() {
    }

    public static synchronized boolean isTimerRunning() {
        return handler != null && handler.hasMessages(771);
    }
}
