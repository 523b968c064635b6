/*
 * Looks up one string in the preferences file Keys.PREFS_NAME, returning defaultValue when the key
 * is absent.
 */
package app.prefs;

import android.content.Context;

/** Reads the analytics internals' preferences. */
public final class Preferences {
    private Preferences() {
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(Keys.PREFS_NAME, 0).getString(key, defaultValue);
    }
}
