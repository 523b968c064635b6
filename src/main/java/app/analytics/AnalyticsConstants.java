package app.analytics;

/** The analytics internals' log tag. */
public final class AnalyticsConstants {
    public static final String label = "MobclickRT";

    private AnalyticsConstants() {
    }
}
