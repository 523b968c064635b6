package app.config;

/** The analytics internals' log tag. */
public final class Constants {
    public static final String NAME = "MobclickRT";

    private Constants() {
    }
}
