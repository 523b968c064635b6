package app.belverix;

/** ComponentActivity's report-fully-drawn executor: runnable runs once when the posted DispatchRunnable (kind 8) fires. */
public final class Listener {
    public Runnable runnable;
}
