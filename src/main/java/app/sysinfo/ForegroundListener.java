package app.sysinfo;

/** Told by ActivityTracker's idle task when the app has gone to background. */
public interface ForegroundListener {
}
