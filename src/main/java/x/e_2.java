/*
 * Static forwards to Notification and Notification.Builder methods for the group key, group
 * summary, local-only flag and sort key. Each setter changes the caller's builder in place and
 * returns nothing.
 */
package x;

import android.app.Notification;

/** NotificationCompat builder calls from API 20 (obfuscated name). */
public final class e_2 {
    /** getGroup. */
    public static String f(Notification notification) {
        // Null when the notification was built without a group key.
        return notification.getGroup();
    }

    /** setGroup. */
    public static void g(Notification.Builder builder, String groupKey) {
        builder.setGroup(groupKey);
    }

    /** setGroupSummary. */
    public static void h(Notification.Builder builder, boolean isGroupSummary) {
        // A summary gathers only notifications whose group key matches the one passed to g.
        builder.setGroupSummary(isGroupSummary);
    }

    /** setLocalOnly. */
    public static void i(Notification.Builder builder, boolean localOnly) {
        builder.setLocalOnly(localOnly);
    }

    /** setSortKey. */
    public static void j(Notification.Builder builder, String sortKey) {
        builder.setSortKey(sortKey);
    }
}
