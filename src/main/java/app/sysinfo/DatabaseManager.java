/*
 * Keeps one process-wide manager, made lazily, around a single database handle. Users call
 * openDatabase and closeDatabase in pairs, and a counter decides when the handle is really opened
 * and closed. All three methods are synchronized on their class or instance, so the counter and
 * handle change under one lock.
 */
package app.sysinfo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The analytics database (session table __sd), shared by users that open and close it in pairs. */
public final class DatabaseManager {
    private static DatabaseManager instance;
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    /**
     * The number of openDatabase calls not yet matched by closeDatabase.
     */
    private int openCount;

    private DatabaseManager(Context context) {
        // Schema version 1 with the default cursor factory; onCreate makes the session table the
        // first time the file is created.
        helper = new SQLiteOpenHelper(context, "tie_analytics.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE __sd (__ii TEXT, __f INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The context of the first call is the one the helper keeps; later contexts are ignored.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    /**
     * Only the first opener asks the helper for the writable database, and later openers get the
     * same object.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (openCount == 0) {
            database = helper.getWritableDatabase();
        }
        openCount++;
        return database;
    }

    /** The database closes when its last user closes it. */
    public synchronized void closeDatabase() {
        // For example, open, open, close leaves the count at 1 and the database open. A close
        // without an open is ignored, so the count never goes below zero.
        if (openCount > 0 && --openCount == 0) {
            database.close();
        }
    }
}
