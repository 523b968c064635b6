package app.sysinfo;

/** Marks a session state restored from preferences (SessionConfig leaves it null when that failed). */
public final class SessionTracker {
}
