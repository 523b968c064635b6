/*
 * Applies one sync round's results to the local database as a single statement list: push
 * acknowledgements, server conflicts, pulled remote changes, the new cursor and a data generation
 * bump. execute first maps every outbox entry to its entity key. It then uses that map with
 * hasChangedValue to decide which entities still carry local edits, and skips remote changes for
 * those entities. Statements are built in a fixed order (accepted, then remote, then conflicts,
 * then meta) and run through runInTransaction only when the list is not empty.
 */
package app.sync;

import app.function.Callback;
import app.collect.CollectionUtils;
import app.collect.EmptyList;
import app.collect.ListOps;
import app.collect.Lists;
import app.collect.MapsKt;
import app.collect.TaggedLambda;
import app.picker.PickerUtils;
import kotlin.Unit;
import app.rows.RowList;
import app.util.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * 在同一事务中应用推送确认、冲突和服务端拉取的变更。
 */
public final class SyncApplier implements Callback {
    /**
     * Holds SyncAccepted items, cast as they are read below; conflicts holds SyncConflict items
     * and remoteChanges holds SyncChange items.
     */
    public final Object pendingChanges;
    public final Object conflicts;
    public final ArrayList remoteChanges;
    /**
     * Null leaves the stored sync_cursor for scopeId untouched.
     */
    public final Long cursor;
    public final SyncChangeBuilder helper;
    public final long scopeId;

    public SyncApplier(List pendingChanges, List conflicts, ArrayList remoteChanges, Long cursor, SyncChangeBuilder helper, long scopeId) {
        this.pendingChanges = pendingChanges;
        this.conflicts = conflicts;
        this.remoteChanges = remoteChanges;
        this.cursor = cursor;
        this.helper = helper;
        this.scopeId = scopeId;
    }

    @Override
    public final Object execute(Object arg) {
        final KnotDatabase db = (KnotDatabase) arg;
        Intrinsics.checkNotNullParameter("db", db);

        final EmptyList emptyList = EmptyList.INSTANCE;
        // Read before any statement runs, so every hasChangedValue call below sees the outbox as
        // it was at the start, including rows this round deletes.
        final RowList query = db.query(
                "SELECT mutation_id,entity_type,entity_uuid FROM tb_sync_outbox",
                emptyList);
        int capacity = MapsKt.mapCapacityFor(CollectionUtils.collectionSizeOrDefault(query));
        final LinkedHashMap linkedHashMap = new LinkedHashMap<String, String>(
                capacity < 16 ? 16 : capacity);
        ListIterator iterator = query.listIterator(0);
        while (iterator.hasNext()) {
            final Object next = iterator.next();
            final Map map = (Map) next;
            final Object value = map.get("entity_type");
            final Object value2 = map.get("entity_uuid");
            // Keys take the form type:uuid, e.g. knot:abc; when one entity has several outbox
            // rows, the row read last overwrites the earlier ones, so only one mutation id per
            // entity is kept.
            linkedHashMap.put(value + ":" + value2,
                    String.valueOf(map.get("mutation_id")));
        }

        // Starts as every entity with a pending outbox row; an entity is removed once an accepted
        // or conflicting mutation for it gets false from hasChangedValue, and remote changes are
        // dropped for the keys that remain.
        Set<String> defaultChangedKeys = new java.util.LinkedHashSet<>(linkedHashMap.keySet());
        Iterable list = (Iterable) this.pendingChanges;

        for (Object accepted : list) {
            app.sync.SyncAccepted syncAccepted = (app.sync.SyncAccepted) accepted;
            if (!SyncChangeBuilder.hasChangedValue(linkedHashMap,
                    syncAccepted.entityType, syncAccepted.entityUuid,
                    syncAccepted.mutationId)) {
                defaultChangedKeys.remove(syncAccepted.entityType + ":" + syncAccepted.entityUuid);
            }
        }

        Iterable conflicts = (Iterable) this.conflicts;

        Iterator iterator3 = conflicts.iterator();
        while (iterator3.hasNext()) {
            Object element = iterator3.next();
            app.sync.SyncConflict syncConflict = (app.sync.SyncConflict) element;
            boolean hasChanged = SyncChangeBuilder.hasChangedValue(linkedHashMap, syncConflict.entityType, syncConflict.entityUuid, syncConflict.mutationId);
            if (!hasChanged) {
                defaultChangedKeys.remove(syncConflict.entityType + ":" + syncConflict.entityUuid);
            }
        }


        final ArrayList statements = new ArrayList();


        for (Iterator iterator4 = list.iterator(); iterator4.hasNext(); ) {
            Object element = iterator4.next();
            app.sync.SyncAccepted acceptedChange = (app.sync.SyncAccepted) element;
            String mutationId = acceptedChange.mutationId;
            String entityType = acceptedChange.entityType;
            String entityUuid = acceptedChange.entityUuid;
            long serverRevision = acceptedChange.serverRevision;
            List singletonList = PickerUtils.toSingletonList(mutationId);
            SqlStatement deleteStatement = new SqlStatement("DELETE FROM tb_sync_outbox WHERE mutation_id=?", singletonList);
            statements.add(deleteStatement);
            // 同一实体仍有其他待同步变更时，服务端版本只增不减，附件保持本地状态。
            String maxRev;
            // True switches to MAX so the stored server revision can only grow, and sets an
            // attachment's sync_status to 'local' rather than 'synced'; e.g. with 9 stored and 7
            // accepted, true keeps 9 while false writes 7 outright.
            boolean hasChanged = SyncChangeBuilder.hasChangedValue(linkedHashMap, entityType, entityUuid, mutationId);
            if (hasChanged) {
                maxRev = "MAX(server_revision,?)";
            } else {
                maxRev = "?";
            }
            List adds;
            int hash = entityType.hashCode();
            // The switch matches hashCode first and then confirms with equals; attachment,
            // occurrence_exception and knot get a revision update, and any other type only loses
            // its outbox row.
            switch (hash) {
                case -1963501277:
                    if (entityType.equals("attachment")) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("UPDATE tb_attachment SET sync_status='");
                        String str = "synced";
                        if (hasChanged) {
                            str = "local";
                        }
                        sb.append(str);
                        sb.append("',server_revision=");
                        StringBuilder sb2 = sb;
                        sb2.append(maxRev);
                        sb2.append(" WHERE uuid=?");
                        String sb3 = sb.toString();
                        List lis = Lists.of(serverRevision, entityUuid);
                        SqlStatement statement = new SqlStatement(sb3, lis);
                        adds = PickerUtils.toSingletonList(statement);
                        break;
                    }
                    adds = emptyList;
                    break;
                case -1592630431:
                    if (entityType.equals("occurrence_exception")) {
                        String sb2 = "UPDATE tb_occurrence_exception SET server_revision=" +
                                maxRev + " WHERE uuid=?";
                        List args = Lists.of(serverRevision, entityUuid);
                        SqlStatement statement = new SqlStatement(sb2, args);
                        adds = PickerUtils.toSingletonList(statement);
                        break;
                    }
                    adds = emptyList;
                    break;
                case 3296904:
                    if (entityType.equals("knot")) {
                        String sb4 = "UPDATE tb_knot SET server_revision=" +
                                maxRev + " WHERE uuid=?";
                        List arrayList = Lists.of(serverRevision, entityUuid);
                        SqlStatement sqlStatement = new SqlStatement(sb4, arrayList);
                        adds = PickerUtils.toSingletonList(sqlStatement);
                        break;
                    }
                    adds = emptyList;
                    break;
                default:
                    adds = emptyList;
            }
            ListOps.addAll(statements, adds);
            // Other pending rows for the same entity have base_revision raised to at least the
            // accepted revision: with revision 7, a row at base 5 becomes 7 and one at 9 stays 9.
            if (hasChanged) {
                List list6 = Lists.of(serverRevision, entityType, entityUuid, mutationId);
                SqlStatement item = new SqlStatement("UPDATE tb_sync_outbox SET base_revision=MAX(base_revision,?) WHERE entity_type=? AND entity_uuid=? AND mutation_id!=?", list6);
                statements.add(item);
            }
        }


        final List<SyncChange> tstChanges = new ArrayList<SyncChange>();
        // A pull does not overwrite an entity that still has outbox rows unless an accepted or
        // conflicting mutation for it got false from hasChangedValue.
        for (Object remote : this.remoteChanges) {
            SyncChange element = (SyncChange) remote;
            String entityType = element.entityType;
            String entityUuid = element.entityUuid;
            String key = entityType + ":" + entityUuid;
            if (!defaultChangedKeys.contains(key)) {
                tstChanges.add(element);
            }
        }
        for (SyncChange change :
                tstChanges){
            ListOps.addAll(statements, this.helper.buildStatements(change));
        }

        // Conflict statements are collected separately and appended after the remote changes, so
        // when both touch one entity the conflict's statements come later.
        final ArrayList raw_conflicts_records = new ArrayList<SqlStatement>();
        for (Iterator iterator6 = conflicts.iterator(); iterator6.hasNext(); ) {
            Object element = iterator6.next();
            app.sync.SyncConflict syncConflict = (app.sync.SyncConflict) element;
            String entityType = syncConflict.entityType;
            String mutationId = syncConflict.mutationId;
            String entityUuid = syncConflict.entityUuid;
            long conflictId = syncConflict.conflictId;
            List singletonList = PickerUtils.toSingletonList(mutationId);
            SqlStatement deleteStatement = new SqlStatement("DELETE FROM tb_sync_outbox WHERE mutation_id=?", singletonList);
            raw_conflicts_records.add(deleteStatement);
            String incomingPayload = syncConflict.incomingPayload.toString();
            String serverPayload = syncConflict.serverPayload.toString();
            Long serverRevision = syncConflict.serverRevision;
            List conflict_record_args = Lists.of(
                    "conflict_" + conflictId,
                    conflictId,
                    entityType,
                    entityUuid,
                    incomingPayload,
                    serverPayload,
                    serverRevision,
                    this.helper.nowProvider.invoke());
            // The local id is built as conflict_ plus conflictId, e.g. conflict_12; created_at
            // comes from the helper's nowProvider, and resolved_at starts NULL.
            String statementStr = "INSERT OR REPLACE INTO tb_sync_conflict(id,server_conflict_id,entity_type,entity_uuid,incoming_payload_json,server_payload_json,server_revision,created_at,resolved_at)\n                VALUES (?,?,?,?,?,?,?,?,NULL)";
            SqlStatement conflct_record = new SqlStatement(statementStr, conflict_record_args);
            raw_conflicts_records.add(conflct_record);


            // When hasChangedValue reports no change, the server's version is applied locally: a
            // non-empty serverDeletedAt yields a delete, while null or empty yields an upsert of
            // serverPayload, built as a SyncChange with id 0.
            boolean isNotChanged = !SyncChangeBuilder.hasChangedValue(linkedHashMap, entityType, entityUuid, mutationId);
            if (isNotChanged) {

                String serverDeletedAt = syncConflict.serverDeletedAt;

                boolean deletion = serverDeletedAt != null && serverDeletedAt.length() != 0;
                String operation;
                if (deletion) {
                    operation = "delete";
                } else operation = "upsert";


                long serverRevisionValue = syncConflict.serverRevision;
                Collection statements5 = this.helper.buildStatements(new SyncChange(0L,
                        entityType, entityUuid, operation, serverRevisionValue,
                        syncConflict.serverPayload, serverDeletedAt));
                ListOps.addAll(raw_conflicts_records, statements5);
            }
        }
        statements.addAll(raw_conflicts_records);


        final Long l = this.cursor;
        if (l != null) {
            long j = l.longValue();
            // The cursor key is scoped, e.g. scopeId 3 and cursor 150 store sync_cursor:3 = 150.
            statements.add(SyncChangeBuilder.metaUpsert("sync_cursor:" + this.scopeId, String.valueOf(j)));
        }

        // Only real data changes bump the generation, e.g. 4 becomes 5; a round with only a cursor
        // writes the cursor without a bump.
        if (!((Collection) pendingChanges).isEmpty() || !remoteChanges.isEmpty() || !((Collection) conflicts).isEmpty()) {
            statements.add(new SqlStatement("UPDATE tb_sync_meta SET value=CAST(value AS INTEGER)+1 WHERE key='data_generation'", emptyList));
        }
        // With nothing accepted, pulled or conflicting and no cursor, the list is empty and no
        // transaction is opened.
        if (!statements.isEmpty()) {
            db.runInTransaction(new TaggedLambda(5, statements));
        }

        return Unit.INSTANCE;
    }


}
