package app.core;

import android.database.Cursor;

import app.cache.DiskCache;
import app.db.Transaction;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A database whose tables are watched for changes (Room's database): its connection, the lock that
 * closing it takes, and whether other processes share it.
 */
public final class MenuItem2 {
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public final Transaction database;
    public final boolean multiInstance;

    public MenuItem2(Transaction database, boolean multiInstance) {
        this.database = database;
        this.multiInstance = multiInstance;
    }

    public final Cursor query(DiskCache query) {
        return database.db.rawQuery(query.sql, null);
    }
}
