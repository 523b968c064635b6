/*
 * Clears the local sync tables and reseeds sync metadata for an account, run as a Callback that
 * receives the KnotDatabase. execute first validates the account id. When resetOwner is set, it
 * returns early if the stored owner already matches, and throws if any non-deleted knot remains.
 * Otherwise it builds delete statements for nine tables, follows them with metadata upserts, and
 * hands the whole list to runInTransaction.
 */
package app.sync;

import app.function.Callback;
import app.collect.CollectionUtils;
import app.collect.EmptyList;
import app.collect.Lists;
import app.collect.ListUtils;
import app.collect.TaggedLambda;
import app.format.MessageFormatter;
import kotlin.Unit;
import app.rows.RowList;
import app.util.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.UUID;

/**
 * 切换账号时在同一事务中清空本机数据，并写入新的同步元数据。
 */
public final class AccountSwitch implements Callback {
    public final long accountId;
    public final boolean createWorkspace;
    public final boolean resetOwner;
    public final SyncChangeBuilder helper;

    public AccountSwitch(long accountId, boolean createWorkspace, boolean resetOwner, SyncChangeBuilder helper) {
        this.accountId = accountId;
        this.createWorkspace = createWorkspace;
        this.resetOwner = resetOwner;
        this.helper = helper;
    }

    @Override
    public final Object execute(Object arg) {
        final KnotDatabase kDb = (KnotDatabase) arg;
        Intrinsics.checkNotNullParameter("db", kDb);
        // Non-positive ids are refused unless the id is exactly 0 with createWorkspace set: (0,
        // true) passes, while (0, false) and (-1, true) throw IllegalArgumentException.
        if (this.accountId <= 0) {
            if (!this.createWorkspace || this.accountId != 0) {
                throw new IllegalArgumentException("\u8d26\u53f7\u4fe1\u606f\u65e0\u6548");
            }
        }
        if (this.resetOwner) {
            final SyncChangeBuilder syncChangeBuilder = this.helper;
            syncChangeBuilder.getClass();
            // The stored owner is compared as text, so account 42 matches a stored "42"; on a
            // match nothing is deleted and Unit is returned.
            if (Intrinsics.areEqual(SyncChangeBuilder.readMeta(kDb, "sync_owner_user_id"), String.valueOf(this.accountId))) {
                return Unit.INSTANCE;
            }
        }
        if (this.resetOwner) {
            // One non-deleted knot is enough to throw IllegalStateException, so an owner reset
            // never discards live local items; without resetOwner this check is skipped.
            RowList selectSQL = kDb.query("SELECT 1 FROM tb_knot WHERE deleted_at IS NULL LIMIT 1", EmptyList.INSTANCE);
            if (!selectSQL.isEmpty()) {
                throw new IllegalStateException("\u672c\u673a\u4e8b\u9879\u5df2\u53d8\u5316\uff0c\u8bf7\u91cd\u65b0\u540c\u6b65");
            }
        }


        // tb_sync_meta is wiped too, so every meta key goes; the upserts built below sit after
        // these deletes in the same list, which is why they survive.
        final Iterable tb_names = Lists.of("tb_occurrence_cache", "tb_occurrence_cache_window",
                "tb_occurrence_exception", "tb_attachment", "tb_local_asset", "tb_knot",
                "tb_sync_conflict", "tb_sync_outbox", "tb_sync_meta");
        ArrayList tbate = new ArrayList(CollectionUtils.collectionSizeOrDefault(tb_names));
        Iterator iterator = tb_names.iterator();
        while (iterator.hasNext()) {
            Object table_name = iterator.next();
            tbate.add(new SqlStatement(MessageFormatter.format("DELETE FROM ", (String) table_name)));
        }
        final ArrayList clearStatements = tbate;
        SqlStatement sqlStatement = null;


        SqlStatement elem;
        if (this.createWorkspace) {
            String uuidStr = UUID.randomUUID().toString();
            Intrinsics.checkNotNullExpressionValue("toString(...)", uuidStr);
            SyncChangeBuilder syncChangeBuilder = this.helper;
            syncChangeBuilder.getClass();
            elem = SyncChangeBuilder.metaUpsert("local_workspace_id", uuidStr);
        } else {
            // The null is dropped by listOfNotNull, so without createWorkspace no
            // local_workspace_id row is written.
            elem = sqlStatement;
        }
        final ArrayList statements = ListUtils.plus(clearStatements, ListUtils.listOfNotNull(elem));

        SyncChangeBuilder synchelper = this.helper;
        synchelper.getClass();
        // 数据代目重置为 1。
        Collection cur = ListUtils.plusElement(statements, SyncChangeBuilder.metaUpsert("data_generation", "1"));
        // sqlStatement is reused here: it stays null for account 0, the workspace-only case, so no
        // sync_owner_user_id row is written.
        if (this.accountId > 0) {
            sqlStatement = SyncChangeBuilder.metaUpsert("sync_owner_user_id", String.valueOf(this.accountId));
        }
        final ArrayList txList = ListUtils.plus(cur, ListUtils.listOfNotNull(sqlStatement));


        // Final order: nine deletes, the optional workspace id, data_generation=1, then the
        // optional owner id.
        kDb.runInTransaction(new TaggedLambda(5, txList));

        return Unit.INSTANCE;
    }
}
