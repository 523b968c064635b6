package x;

import android.app.Notification;

/** NotificationCompat builder calls from API 24 (obfuscated name). */
public final class h_2 {
    /** setRemoteInputHistory. */
    public static void e(Notification.Builder builder, CharSequence[] history) {
        builder.setRemoteInputHistory(history);
    }
}
