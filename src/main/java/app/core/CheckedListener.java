package app.core;

import app.db.Transaction;

import collections.LinkedEntryMap;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches a database's tables for changes (Room's invalidation tracker): the database, whether a
 * check was asked for, what clears the change log once read, and the observers.
 */
public final class CheckedListener {
    public final MenuItem2 owner;
    public final AtomicBoolean pending = new AtomicBoolean(false);
    public final ChangeLogCleaner refresher;
    public final LinkedEntryMap observers = new LinkedEntryMap();

    public CheckedListener(MenuItem2 owner) {
        this.owner = owner;
        this.refresher = new ChangeLogCleaner(owner.database);
    }

    public final boolean isReady() {
        return owner.database.db.isOpen();
    }

    /** Clears the invalidated flags of the change log. */
    public static final class ChangeLogCleaner {
        public final Transaction database;

        public ChangeLogCleaner(Transaction database) {
            this.database = database;
        }

        public final void refresh() {
            database.db.execSQL("UPDATE room_table_modification_log SET invalidated = 0 WHERE invalidated = 1");
        }
    }
}
