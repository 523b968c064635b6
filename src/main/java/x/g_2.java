package x;

import android.app.Notification;
import android.graphics.drawable.Icon;

/** NotificationCompat builder calls from API 23 (obfuscated name). */
public final class g_2 {
    /** setLargeIcon. */
    public static void b(Notification.Builder builder, Icon icon) {
        builder.setLargeIcon(icon);
    }
}
