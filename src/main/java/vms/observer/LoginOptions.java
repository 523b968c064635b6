package vms.observer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** The client of the device's id provider (content://com.vivo.vms.IdProvider): keeps the ids and re-reads one when it changes. */
public final class LoginOptions {
    /** Set when the client starts; no id is read before. */
    public static Context context;
    /** The ids last read, by type: 0 OAID, 1 VAID, 2 AAID. */
    public static final String[] ids = new String[3];

    public static void onClientChanged(int type) {
        Context ctx = context;
        if (ctx == null || type < 0 || type > 2) {
            return;
        }
        String name = type == 0 ? "OAID" : (type == 1 ? "VAID_" : "AAID_") + ctx.getPackageName();
        try (Cursor cursor = ctx.getContentResolver().query(Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/" + name), null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                ids[type] = cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (RuntimeException e) {
            // The provider is missing or refused the read: the last ids stay.
        }
    }
}
