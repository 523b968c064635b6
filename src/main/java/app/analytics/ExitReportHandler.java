package app.analytics;

import app.widget.support.MenuItem2;

/** Takes the exit report (code 8210): it is reported to the analytics host. */
public final class ExitReportHandler {
    public static final MenuItem2 instance = MenuItem2.INSTANCE;

    private ExitReportHandler() {
    }
}
