package x;

import android.app.Activity;

/** ActivityCompat from API 23 (obfuscated name). */
public final class a_2 {
    /** requestPermissions. */
    public static void b(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
