package app.sqlite;

import android.content.Context;

import app.config.AppConfig;
import app.factory.OpenHelper;

/** The open helper that {@code AppServices.create} makes: the database's context, name and callback. */
public final class SqliteOpenHelperImpl implements OpenHelper {
    public final Context context;
    public final String name;
    public final AppConfig callback;
    public final boolean useNoBackupDirectory;

    public SqliteOpenHelperImpl(Context context, String name, AppConfig callback, boolean useNoBackupDirectory) {
        this.context = context;
        this.name = name;
        this.callback = callback;
        this.useNoBackupDirectory = useNoBackupDirectory;
    }
}
