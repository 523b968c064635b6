/*
 * Static probes used by reminders: the current WebView package, and whether a reminder
 * notification can be posted.
 */
package app.picker2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

/**
 * Capability probes used by the reminder notifications.
 */
public abstract class ReminderSupport {
    public static PackageInfo currentWebViewPackage() {
        return WebView.getCurrentWebViewPackage();
    }

    // Notifications are enabled and the matching reminder channel is not blocked.
    public static boolean canPostReminders(Context context, boolean sound) {
        P2.i_2.f("context", context);
        x.l_2 notifications = new x.l_2(context);
        // If the first check fails, the method returns false before any channel lookup. On API 26
        // and later, the channel matching the sound flag must not be at importance 0, which means
        // blocked; a missing channel counts as allowed.
        if (!x.k_2.a(notifications.a)) return false;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channelSound = context.getSystemService(NotificationManager.class).getNotificationChannel(sound ? "tie.native.reminder.sound.v1" : "tie.native.reminder.quiet.v1");
            if (channelSound != null && channelSound.getImportance() == 0) return false;
        }
        return true;
    }
}
