/*
 * Thin static wrappers that forward to Notification.Builder calls added in API 26. The a method
 * builds a builder bound to a notification channel, and each other method applies one setting
 * unchanged and returns nothing. Callers must reach these only on API 26 or later, where the
 * platform methods exist.
 */
package x;

import android.app.Notification;
import android.content.Context;

/** NotificationCompat builder calls from API 26 (obfuscated name). */
public final class i_2 {
    /** A builder bound to the channel. */
    public static Notification.Builder a(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    /** setBadgeIconType. */
    public static void b(Notification.Builder builder, int icon) {
        // The int goes through as is; the platform reads it as one of its badge icon type
        // constants.
        builder.setBadgeIconType(icon);
    }

    /** setGroupAlertBehavior. */
    public static void d(Notification.Builder builder, int groupAlertBehavior) {
        builder.setGroupAlertBehavior(groupAlertBehavior);
    }

    /** setSettingsText. */
    public static void e(Notification.Builder builder, CharSequence text) {
        builder.setSettingsText(text);
    }

    /** setShortcutId. */
    public static void f(Notification.Builder builder, String shortcutId) {
        builder.setShortcutId(shortcutId);
    }

    /** setTimeoutAfter. */
    public static void g(Notification.Builder builder, long durationMs) {
        builder.setTimeoutAfter(durationMs);
    }
}
