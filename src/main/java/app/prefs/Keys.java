package app.prefs;

/** The analytics internals' preferences file (the one util.PreferenceStore opens). */
public final class Keys {
    public static final String PREFS_NAME = "tie_analytics_session";

    private Keys() {
    }
}
