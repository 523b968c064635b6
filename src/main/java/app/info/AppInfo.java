package app.info;

/** The analytics name of the app. */
public final class AppInfo {
    public static final String name = "tie";

    private AppInfo() {
    }
}
