package x;

import android.app.NotificationManager;
import android.content.Context;

/** androidx.core.app.NotificationManagerCompat (obfuscated name): a is the platform manager. */
public final class l_2 {
    public final NotificationManager a;

    public l_2(Context context) {
        this.a = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
