/*
 * Checks that `KnotDatabase.migrate` brings knot.db to the last version listed in the migrations
 * asset, without a custom application, because these tests write the file themselves. Older files
 * are made by replaying the first n migrations with raw SQLite, recording each version and adding
 * one knot row, then migrating and checking the latest version, every expected table, the data
 * generation meta value and the kept row. Running migrate twice must not add version rows. A file
 * holding a version newer than the asset's must be refused.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;


import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** knot.db migrations from assets/database-migrations.json: from empty, from each older version, and a newer file refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // MainApplication opens knot.db at its start; these tests write the file themselves
public class KnotDatabaseTest {
    /**
     * Robolectric's application; the database is stored as knot.db under its database path.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Tables the latest schema must contain; each is checked by name in sqlite_master.
     */
    private static final List<String> TABLES = List.of("tb_knot", "tb_sync_meta", "tb_attachment", "tb_local_asset",
            "tb_occurrence_exception", "tb_occurrence_cache", "tb_occurrence_cache_window", "tb_sync_outbox", "tb_sync_conflict");

    /**
     * Reads the asset afresh on each call, an array whose entries hold a version and a list of
     * statements, each with an sql string.
     */
    private JSONArray migrations() throws Exception {
        try (InputStream in = context.getAssets().open("database-migrations.json")) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Writes knot.db as an older app version left it: the first `count` migrations applied. */
    private void createAtVersion(int count) throws Exception {
        // The database directory may not exist yet in a fresh test app, and openOrCreateDatabase
        // does not create it.
        context.getDatabasePath("knot.db").getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("knot.db"), null);
        JSONArray all = migrations();
        for (int i = 0; i < count; i++) {
            JSONArray statements = all.getJSONObject(i).getJSONArray("statements");
            for (int j = 0; j < statements.length(); j++) db.execSQL(statements.getJSONObject(j).getString("sql"));
            // Records each version with applied_at 1, as migrate would; this needs the first
            // migration to create tb_schema_migration.
            db.execSQL("INSERT INTO tb_schema_migration(version,applied_at) VALUES (?,1)", new Object[]{all.getJSONObject(i).getInt("version")});
        }
        // One knot row, which every migration after this point must keep.
        db.execSQL("INSERT INTO tb_knot(uuid,kind,anchor_date,created_at,updated_at) VALUES ('k1','todo','2026-01-05',1,1)");
        db.close();
    }

    private void assertLatest(KnotDatabase db) throws Exception {
        // The last entry is taken as the latest version, so the asset has to list versions in
        // ascending order.
        int latest = migrations().getJSONObject(migrations().length() - 1).getInt("version");
        assertEquals(latest, ((Number) db.query("SELECT MAX(version) AS v FROM tb_schema_migration", Collections.emptyList()).get(0).get("v")).intValue());
        for (String table : TABLES) {
            assertEquals(table, 1, db.query("SELECT name FROM sqlite_master WHERE type='table' AND name=?", List.of(table)).size());
        }
        // The data generation meta value has to be "1" after migrating.
        assertEquals("1", db.query("SELECT value FROM tb_sync_meta WHERE key='data_generation'", Collections.emptyList()).get(0).get("value"));
    }

    @Test
    public void migratesAnEmptyDatabaseAndIsIdempotent() throws Exception {
        KnotDatabase db = new KnotDatabase(context);
        db.migrate();
        db.migrate();
        assertLatest(db);
        // One version row per migration means the second run added nothing.
        assertEquals(migrations().length(), db.query("SELECT version FROM tb_schema_migration", Collections.emptyList()).size());
        db.close();
    }

    @Test
    public void migratesEachOlderVersionKeepingItsData() throws Exception {
        // Every prefix from one migration up to all but the last; each pass deletes the file first
        // so passes don't share state.
        for (int count = 1; count < migrations().length(); count++) {
            context.deleteDatabase("knot.db");
            createAtVersion(count);
            KnotDatabase db = new KnotDatabase(context);
            db.migrate();
            assertLatest(db);
            assertEquals("k1", db.query("SELECT uuid FROM tb_knot", Collections.emptyList()).get(0).get("uuid"));
            db.close();
        }
    }

    @Test
    public void refusesADatabaseFromANewerVersion() throws Exception {
        createAtVersion(migrations().length());
        // Flags 0 is OPEN_READWRITE: the file is fully migrated, then version 99 is recorded past
        // the latest.
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(context.getDatabasePath("knot.db").getPath(), null, 0);
        raw.execSQL("INSERT INTO tb_schema_migration(version,applied_at) VALUES (99,1)");
        raw.close();
        KnotDatabase db = new KnotDatabase(context);
        try {
            // migrate must throw IllegalStateException with the newer-version message instead of
            // migrating.
            db.migrate();
            fail("a newer database must be refused");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("更高版本"));
        }
        // Closes the database even though migrate refused it.
        db.close();
    }
}
