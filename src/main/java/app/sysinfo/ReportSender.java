package app.sysinfo;

/** Hears the app's switches between background and foreground for a session (TaskRunner kind 6). */
public final class ReportSender {
    public final SessionManager delegate;

    public ReportSender(SessionManager delegate) {
        this.delegate = delegate;
    }

    public void onForeground() {
        new ForegroundTask(delegate).run();
    }
}
