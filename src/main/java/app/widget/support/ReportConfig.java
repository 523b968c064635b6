package app.widget.support;

/** The dispatch callback of tracked events (code 107). */
public final class ReportConfig {
    public static final MenuItem2 config = MenuItem2.INSTANCE;

    private ReportConfig() {
    }
}
