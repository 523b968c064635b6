/*
 * Opens one fixed-name preferences file. open and getPrefs make the same call, and Android returns
 * the same SharedPreferences object for that name within a process.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/** The analytics session's own preferences file. */
public final class PreferenceStore {
    private PreferenceStore() {
    }

    public static SharedPreferences open(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences("tie_analytics_session", 0);
    }

    public static SharedPreferences getPrefs(Context context) {
        return open(context);
    }
}
