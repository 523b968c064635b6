/*
 * Forwards two API 29 Notification.Builder settings, contextual-action permission and bubble
 * metadata, to the platform builder; callers must run on API 29 or later.
 */
package x;

import android.app.Notification;

/** NotificationCompat builder calls from API 29 (obfuscated name). */
public final class j_2 {
    /** setAllowSystemGeneratedContextualActions. */
    public static void a(Notification.Builder builder, boolean allowed) {
        builder.setAllowSystemGeneratedContextualActions(allowed);
    }

    /** setBubbleMetadata. */
    public static void b(Notification.Builder builder, Notification.BubbleMetadata data) {
        builder.setBubbleMetadata(data);
    }
}
