/*
 * Stores string settings in a private SharedPreferences file, keeping each key as a "value:" entry
 * plus a "deleted:" flag that can hide it. Before the first read, the rows of a legacy SQLite
 * key/value table are copied in once, without overwriting keys the new store has already written
 * or removed. Reads and writes on every instance are serialized on one static lock. The class also
 * checks for an analytics app key and sends analytics events through ReportDispatcher.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.appkey.AppKeyProvider;
import app.picker.PickerUtils;
import app.sysinfo.ReportDispatcher;
import app.util.Intrinsics;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeSettingsStore {
    /**
     * The lock is static because every instance opens the same preferences file, so writes from
     * different instances must not interleave.
     */
    public static final Object lock = new Object();
    public final Context context;
    public final SharedPreferences prefs;

    public NativeSettingsStore(Context context) {
        Intrinsics.checkNotNullParameter("context", context);
        // Keeping the application context, not the one passed in, stops the store from holding a
        // shorter-lived context.
        this.context = context.getApplicationContext();
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = this.context.getSharedPreferences("tie_native_preferences_v1", 0);
    }

    // Copies the key/value pairs of the legacy storage database into the preferences once
    public final void importLegacyData() {
        // Once this flag is committed, every later call returns at once. That keeps the check
        // cheap enough to run before each read.
        if (this.prefs.getBoolean("legacy_import_complete_v1", false)) {
            return;
        }
        final LinkedHashMap legacyValues = new LinkedHashMap();
        // If the legacy database file does not exist, no values are copied, but the completion
        // flag is still set further down.
        File databasePath = this.context.getDatabasePath("RKStorage");
        if (databasePath.isFile()) {
            // Flag 1 is SQLiteDatabase.OPEN_READONLY, so the legacy file is only read, never
            // changed.
            SQLiteDatabase legacyDatabase = SQLiteDatabase.openDatabase(databasePath.getPath(), null, 1);
            try {
                Cursor cursor = legacyDatabase.rawQuery("SELECT key,value FROM catalystLocalStorage", null);
                try {
                    while (cursor.moveToNext()) {
                        // A row with a null key or value stops the whole import before anything is
                        // written. The flag stays unset, so the import is tried again on the next
                        // read.
                        if (cursor.isNull(0) || cursor.isNull(1)) {
                            throw new IllegalStateException("旧版设置数据格式错误");
                        }
                        legacyValues.put(cursor.getString(0), cursor.getString(1));
                    }
                } catch (Throwable th) {
                    // The cursor is closed before the database on both the failure and success
                    // paths, and the original throwable is rethrown.
                    PickerUtils.closeFinally(cursor, th);
                    throw th;
                }
                PickerUtils.closeFinally(cursor, null);
            } catch (Throwable th) {
                PickerUtils.closeFinally(legacyDatabase, th);
                throw th;
            }
            PickerUtils.closeFinally(legacyDatabase, null);
        }
        SharedPreferences.Editor editor = this.prefs.edit();
        for (Map.Entry entry : (Set<Map.Entry>) legacyValues.entrySet()) {
            // Any existing "deleted:" entry, true or false, means putValue or remove has already
            // touched this key. That newer value or removal wins over the legacy one.
            if (!this.prefs.contains("deleted:" + ((String) entry.getKey()))) {
                editor.putString("value:" + ((String) entry.getKey()), (String) entry.getValue()).putBoolean("deleted:" + ((String) entry.getKey()), false);
            }
        }
        // The copied values and the completion flag go in one commit, so they are stored together
        // or not at all. On failure the flag is cleared, so the next call repeats the import.
        if (!editor.putBoolean("legacy_import_complete_v1", true).commit()) {
            this.prefs.edit().remove("legacy_import_complete_v1").commit();
            throw new IllegalStateException("无法迁移旧版设置，请重试");
        }
    }

    public final String getValue(String key) {
        String value;
        Object obj = lock;
        synchronized (obj) {
            // The import runs inside the lock, so no write can slip in between the import and the
            // read.
            importLegacyData();
            // A key marked deleted reads as null even if an old value entry remains. A key never
            // stored also gives null.
            value = !this.prefs.getBoolean("deleted:".concat(key), false) ? this.prefs.getString("value:".concat(key), null) : null;
        }
        return value;
    }

    /** Callers' other names for {@link #getValue} and {@link #putValue}. */
    public final String read(String key) {
        return getValue(key);
    }

    public final String get(String key) {
        return getValue(key);
    }

    public final void put(String key, String value) {
        putValue(key, value);
    }

    public final void putValue(String key, String value) {
        Intrinsics.checkNotNullParameter("key", key);
        Object obj = lock;
        synchronized (obj) {
            // Writing the value and clearing the deleted flag in one commit makes a later legacy
            // import skip this key. Passing a null value to SharedPreferences.Editor.putString
            // removes the entry, so getValue then returns null.
            if (!this.prefs.edit().putString("value:".concat(key), value).putBoolean("deleted:".concat(key), false).commit()) {
                throw new IllegalStateException("无法保存设置");
            }
        }
    }

    public final void remove(String key) {
        Object obj = lock;
        synchronized (obj) {
            // The key is removed and marked deleted rather than simply removed. The deleted flag
            // keeps a pending legacy import from restoring the old value.
            if (!this.prefs.edit().remove("value:".concat(key)).putBoolean("deleted:".concat(key), true).commit()) {
                throw new IllegalStateException("无法删除设置");
            }
        }
    }

    /** Analytics is built in when the app has an analytics app key. */
    public final boolean isAnalyticsEnabled() {
        return AppKeyProvider.getAppKey(context) != null;
    }

    /** Sends one analytics event with its properties to the analytics host. */
    public final void logEvent(String event, Map properties) {
        try {
            // Each record carries the app key, the event name, the properties map converted to a
            // JSON object, and the wall-clock time in milliseconds. A JSONException is rethrown as
            // IllegalArgumentException.
            JSONObject record = new JSONObject().put("appkey", AppKeyProvider.getAppKey(context)).put("event", event)
                    .put("properties", new JSONObject(properties)).put("ts", System.currentTimeMillis());
            ReportDispatcher.send("/unify_logs", record.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
