package app.matrix;

import android.content.Context;

/** What an open helper is made from: the context, database name, callback and whether the database lives in the no-backup directory. */
public final class BitMatrixParser {
    public final Context context;
    public final String name;
    public final Object callback;
    public final boolean useNoBackupDirectory;

    public BitMatrixParser(Context context, String name, Object callback, boolean useNoBackupDirectory) {
        this.context = context;
        this.name = name;
        this.callback = callback;
        this.useNoBackupDirectory = useNoBackupDirectory;
    }
}
