package app.sysinfo;

/** Told when SessionManager retires a session and starts the next. */
public interface SessionListener {
    void onSessionStarted(long startTimestamp, String sessionId);

    void onSessionEnded(String sessionId, long startTimestamp, long endTimestamp, long durationTimestamp);
}
