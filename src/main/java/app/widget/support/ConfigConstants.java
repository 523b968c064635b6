package app.widget.support;

/** The remote config's log tag. */
public final class ConfigConstants {
    public static final String NAME = "MobclickRT";

    private ConfigConstants() {
    }
}
