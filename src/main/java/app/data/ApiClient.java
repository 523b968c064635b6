/*
 * Creates one shared instance on the first getInstance call and records the application context at
 * that point. query is a static pass-through to SQLiteDatabase.query with no grouping, having or
 * ordering.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** The analytics store's entry: keeps the application context and reads its tables. */
public final class ApiClient {
    public static Context appContext;
    private static ApiClient instance;

    private ApiClient() {
    }

    /**
     * Synchronized so that first calls made at the same time create only one instance. The context
     * passed on later calls is ignored, so appContext keeps the first caller's application
     * context.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient();
            appContext = context.getApplicationContext();
        }
        return instance;
    }

    public static Cursor query(String table, SQLiteDatabase database, String[] columns, String selection, String[] selectionArgs) {
        return database.query(table, columns, selection, selectionArgs, null, null, null);
    }
}
