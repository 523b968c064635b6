package app.db;

import android.database.sqlite.SQLiteDatabase;

/** An open SQLite database: acquire() hands it out, begin, setSuccessful and end run a transaction on it. */
public final class Transaction {
    public final SQLiteDatabase db;

    public Transaction(SQLiteDatabase db) {
        this.db = db;
    }

    public final Transaction acquire() {
        return this;
    }

    public final void begin() {
        db.beginTransaction();
    }

    public final void setSuccessful() {
        db.setTransactionSuccessful();
    }

    public final void end() {
        db.endTransaction();
    }
}
