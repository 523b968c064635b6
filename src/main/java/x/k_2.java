package x;

import android.app.NotificationManager;

/** NotificationManagerCompat from API 24 (obfuscated name). */
public final class k_2 {
    /** areNotificationsEnabled. */
    public static boolean a(NotificationManager manager) {
        return manager.areNotificationsEnabled();
    }
}
