/*
 * Runs one schema migration as a callback handed a KnotDatabase. It executes each "sql" entry of
 * the migration's "statements" array in order, then inserts a row into tb_schema_migration with
 * fromVersion and appliedAt. The insert's result is returned to whoever runs the callback.
 */
package app.sync;

import app.collect.EmptyList;
import app.collect.Lists;
import app.function.Callback;
import app.util.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SchemaMigration implements Callback {
    public final long appliedAt;
    public final int fromVersion;
    public final JSONObject migration;

    public SchemaMigration(JSONObject migration, int fromVersion, long appliedAt) {
        this.migration = migration;
        this.fromVersion = fromVersion;
        this.appliedAt = appliedAt;
    }

    @Override
    public final Object execute(Object obj) {
        try {
            // The argument must be a KnotDatabase, or the cast throws ClassCastException before
            // any statement runs.
            KnotDatabase knotDatabase = (KnotDatabase) obj;
            Intrinsics.checkNotNullParameter("$this$transaction", knotDatabase);
            // A missing "statements" array or a statement without "sql" raises JSONException. That
            // happens before the migration row is inserted.
            JSONArray statements = this.migration.getJSONArray("statements");
            // Version 1 skips the first statement
            int start = this.fromVersion == 1 ? 1 : 0;
            int length = statements.length();
            // Example: with fromVersion 1 and three statements, only indexes 1 and 2 run. With an
            // empty array nothing runs, but the migration row is still written.
            for (int i = start; i < length; i++) {
                String sql = statements.getJSONObject(i).getString("sql");
                Intrinsics.checkNotNullExpressionValue("getString(...)", sql);
                knotDatabase.executeUpdate(sql, EmptyList.INSTANCE);
            }
            // The value written to the version column is this.fromVersion, bound together with
            // appliedAt as the two parameters.
            return knotDatabase.executeUpdate("INSERT INTO tb_schema_migration(version,applied_at) VALUES (?,?)", Lists.listOf(Integer.valueOf(this.fromVersion), Long.valueOf(this.appliedAt)));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original JSONException object propagates
        // unchanged. The RuntimeException return type is never produced; it only lets call sites
        // write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
