package app.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One name for several small holders, each caller using its part: a key-to-bytes cache of files in
 * a folder, an SQL statement, an owner reference (read as host, accountController or receiver) with
 * the services it serves, and the analytics user set at sign-in.
 */
public final class DiskCache {
    /** The signed-in user analytics records, with its provider; null when signed out. */
    public static String userProvider;
    public static String userId;

    public final File dir;
    public final String sql;
    public final Object host;
    public final Object accountController;
    public final Object receiver;
    public Object services;

    public DiskCache(File dir) {
        this(dir, null, null);
    }

    public DiskCache(String sql) {
        this(null, sql, null);
    }

    public DiskCache(Object owner) {
        this(null, null, owner);
    }

    public DiskCache() {
        this(null, null, null);
    }

    private DiskCache(File dir, String sql, Object owner) {
        this.dir = dir;
        this.sql = sql;
        this.host = this.accountController = this.receiver = owner;
    }

    public static synchronized void setUser(String provider, String id) {
        userProvider = provider;
        userId = id;
    }

    public static synchronized void clearUser() {
        userProvider = null;
        userId = null;
    }

    public final File fileFor(String key) {
        return new File(dir, key.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    /** The bytes stored under key, or null when there are none. */
    public final byte[] readBytes(String key) {
        File file = fileFor(key);
        return file.isFile() ? app.io.FileIo.readBytes(file) : null;
    }

    /** Stores bytes under key, through a temporary file so a reader never sees half a write. */
    public final void writeBytes(String key, byte[] data) throws IOException {
        dir.mkdirs();
        File temp = File.createTempFile("write", ".tmp", dir);
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        }
        if (!temp.renameTo(fileFor(key))) {
            temp.delete();
            throw new IOException("cannot store " + key);
        }
    }
}
