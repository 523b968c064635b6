/*
 * Static forwards to Notification.Builder setters for person, category, colour, public version,
 * sound and visibility. Each one changes the builder in place and returns nothing, so the calls
 * can come in any order before build.
 */
package x;

import android.app.Notification;
import android.media.AudioAttributes;
import android.net.Uri;

/** NotificationCompat builder calls from API 21 (obfuscated name). */
public final class f_2 {
    /** addPerson. */
    public static void a(Notification.Builder builder, String uri) {
        // Each call adds another person, and earlier ones are kept.
        builder.addPerson(uri);
    }

    /** setCategory. */
    public static void b(Notification.Builder builder, String category) {
        builder.setCategory(category);
    }

    /** setColor. */
    public static void c(Notification.Builder builder, int argb) {
        // argb is a packed colour int with alpha in the top eight bits.
        builder.setColor(argb);
    }

    /** setPublicVersion. */
    public static void d(Notification.Builder builder, Notification publicVersion) {
        // The public version is what a secure lock screen shows instead of this notification when
        // its visibility hides the contents.
        builder.setPublicVersion(publicVersion);
    }

    /** setSound. */
    public static void e(Notification.Builder builder, Uri sound, AudioAttributes audioAttributes) {
        builder.setSound(sound, audioAttributes);
    }

    /** setVisibility. */
    public static void f(Notification.Builder builder, int visibility) {
        // Takes one of Notification.VISIBILITY_PUBLIC, VISIBILITY_PRIVATE or VISIBILITY_SECRET.
        builder.setVisibility(visibility);
    }
}
