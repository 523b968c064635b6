package a1;

import android.app.PendingIntent;
import android.os.Bundle;

/** The fields of androidx.core.app.NotificationCompat.Builder that the reminder notifier fills (obfuscated name). */
public final class x_2 {
    /** Category. */
    public String a;
    /** Allow system-generated contextual actions. */
    public boolean b;
    /** Silent. */
    public boolean c;
    /** Content title and text. */
    public CharSequence d, e;
    /** Content intent. */
    public PendingIntent f;
    /** Style. */
    public Object g;
    /** Extras. */
    public Bundle h;

    /** setStyle. */
    public void a(Object style) {
        this.g = style;
    }
}
