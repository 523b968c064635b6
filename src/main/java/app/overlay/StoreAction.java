/*
 * Runs one of four actions on its argument, chosen by kind. Kind 0 posts a ReadTask with a reason
 * string to a MirrorSession's handler, and kind 1 posts a ReadTask with a ConnectionState to a
 * CarVideoManager's main handler. Kind 2 checks or claims a database's sync binding for the owner
 * id held in sessionId and returns a SyncIdentity; kind 3 resets the sync state and queues every
 * mutation again as an insert for that owner. The two constructors that take only a long and
 * targets set kinds 2 and 3; the Closeable one takes the kind as given.
 */
package app.overlay;

import app.bridera.tasks.CarVideoManager;
import app.collect.EmptyList;
import app.collect.IndexUtils;
import app.collect.Lists;
import app.collect.TaggedLambda;
import app.compose.FormatUtils;
import kotlin.Unit;
import app.function.Callback;
import app.function.Clock;
import app.layout.ConnectionState;
import app.sync.KnotDatabase;
import app.sync.SqlStatement;
import app.sync.SyncChangeBuilder;
import app.sync.SyncIdentity;
import app.sync.SyncMutation;
import app.sync.TimetableRepository;
import app.text.IntParser;
import app.text.NumberParser;
import app.util.Intrinsics;

import android.os.Handler;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public final class StoreAction implements Callback {
    public final int kind;
    public final long sessionId;
    public final Object target;

    public StoreAction(Closeable target, long sessionId, int kind) {
        this.kind = kind;
        this.target = target;
        this.sessionId = sessionId;
    }

    @Override
    public final Object accept(Object p1) {
        switch (kind) {
            case 0: {
                MirrorSession session = (MirrorSession) target;
                String reason = (String) p1;
                Intrinsics.checkNotNullParameter("reason", reason);
                Handler handler = session.handler;
                handler.post(new ReadTask(session, sessionId, reason));
                return Unit.INSTANCE;
            }
            case 1: {
                CarVideoManager manager = (CarVideoManager) target;
                ConnectionState state = (ConnectionState) p1;
                Intrinsics.checkNotNullParameter("state", state);
                Handler mainHandler = manager.mainHandler;
                mainHandler.post(new ReadTask(sessionId, manager, state));
                return Unit.INSTANCE;
            }
            case 2: {
                Clock deviceIdFactory = (Clock) target;
                KnotDatabase dbObj = (KnotDatabase) p1;
                Intrinsics.checkNotNullParameter("db", dbObj);
                // A stored owner that differs from sessionId aborts with an exception before
                // anything is written; a missing or empty owner skips the check.
                String owner = SyncChangeBuilder.readMeta(dbObj, "sync_owner_user_id");
                if (owner != null && owner.length() != 0) {
                    Long ownerId = NumberParser.parseLong(owner);
                    if (!Intrinsics.areEqual(ownerId, sessionId)) {
                        throw new IllegalStateException("本机数据已经绑定另一个同步账号，请先导出数据或清除同步绑定");
                    }
                }

                String deviceId = SyncChangeBuilder.readMeta(dbObj, "sync_device_id");
                String deviceIdValue;
                // An empty stored device id counts as missing, so a new one comes from the target
                // clock.
                if (deviceId != null && deviceId.length() > 0) {
                    deviceIdValue = deviceId;
                } else {
                    deviceIdValue = null;
                }

                if (deviceIdValue == null) {
                    deviceIdValue = (String) deviceIdFactory.call();
                }

                // Cursor and bootstrap flag are keyed per owner, e.g. "sync_cursor:42" for id 42;
                // a missing or unparsable cursor starts at 0, and only the exact value "1" counts
                // as bootstrapped.
                String cursor = SyncChangeBuilder.readMeta(dbObj, "sync_cursor:" + sessionId);
                long cursorValue = 0;
                if (cursor != null) {
                    Long parsed = IntParser.parseLongOrNull(cursor);
                    if (parsed != null) {
                        cursorValue = parsed.longValue();
                    }
                }

                String bootstrap = SyncChangeBuilder.readMeta(dbObj, "sync_bootstrapped:" + sessionId);
                boolean bootstrapped = Intrinsics.areEqual(bootstrap, "1");
                SyncIdentity identity = new SyncIdentity(cursorValue, deviceIdValue, bootstrapped);
                // The identity holds the values read above; owner and device id are then written
                // back together, so the first call binds the database to this owner and keeps a
                // newly made device id.
                SqlStatement[] sqlStatements = new SqlStatement[2];
                sqlStatements[0] = SyncChangeBuilder.metaUpsert("sync_owner_user_id", String.valueOf(sessionId));
                sqlStatements[1] = SyncChangeBuilder.metaUpsert("sync_device_id", deviceIdValue);
                List statements = Lists.listOf(sqlStatements);
                dbObj.runInTransaction(new TaggedLambda(5, statements));
                return identity;
            }
            default: {
                SyncChangeBuilder builder = (SyncChangeBuilder) target;
                KnotDatabase dbObj = (KnotDatabase) p1;
                Intrinsics.checkNotNullParameter("db", dbObj);
                // The owner id must be positive.
                if (sessionId <= 0) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                // Clears the outbox, the conflicts and the sync meta entries except
                // sync_device_id, so the device keeps its identity across the reset.
                SqlStatement[] initialStatements = new SqlStatement[3];
                List emptyParams = EmptyList.INSTANCE;
                initialStatements[0] = new SqlStatement("DELETE FROM tb_sync_outbox", emptyParams);
                initialStatements[1] = new SqlStatement("DELETE FROM tb_sync_conflict", emptyParams);
                initialStatements[2] = new SqlStatement("DELETE FROM tb_sync_meta WHERE key LIKE 'sync_%' AND key != 'sync_device_id'", emptyParams);
                ArrayList statementList = IndexUtils.toArrayList(initialStatements);

                // server_revision is reset to 0 in each table, matching the base_revision of 0
                // given to the queued inserts below.
                String[] tables = new String[]{"tb_knot", "tb_occurrence_exception", "tb_attachment"};
                for (String table : (List<String>) Lists.listOf(tables)) {
                    String sql = FormatUtils.join("UPDATE ", table, " SET server_revision=0");
                    statementList.add(new SqlStatement(sql));
                }

                TimetableRepository repo = builder.database;

                // Each mutation read through the repository becomes an outbox insert with
                // operation 'insert', base revision 0, retry count 0 and created_at from
                // nowProvider.
                for (SyncMutation mutation : (List<SyncMutation>) repo.withDatabase(new TaggedLambda(4, repo))) {
                    List params = Lists.listOf(new Object[]{mutation.mutationId, mutation.entityType, mutation.entityUuid, mutation.payload.toString(), builder.nowProvider.call()});
                    statementList.add(new SqlStatement("INSERT INTO tb_sync_outbox(mutation_id,entity_type,entity_uuid,operation,base_revision,payload_json,created_at,retry_count) VALUES(?,?,?,'insert',0,?,?,0)", params));
                }

                // The owner is recorded again last, and every statement goes to runInTransaction
                // in a single call.
                statementList.add(SyncChangeBuilder.metaUpsert("sync_owner_user_id", String.valueOf(sessionId)));
                dbObj.runInTransaction(new TaggedLambda(5, statementList));
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Kind 2: the clock becomes the target that is called when the database has no device id.
     */
    public StoreAction(SyncChangeBuilder target, long sessionId, Clock clock) {
        kind = 2;
        this.sessionId = sessionId;
        this.target = clock;
    }

    /**
     * Kind 3: the builder supplies the repository and nowProvider for the reset.
     */
    public StoreAction(long sessionId, SyncChangeBuilder target) {
        kind = 3;
        this.sessionId = sessionId;
        this.target = target;
    }
}
