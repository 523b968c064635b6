/*
 * Stores the pull cursor for one account together with a bootstrapped flag; both meta keys are
 * suffixed with the account id and passed as one list to runInTransaction.
 */
package app.sync;

import app.function.Callback;
import app.collect.Lists;
import app.collect.TaggedLambda;
import kotlin.Unit;
import app.util.Intrinsics;

import java.util.List;

/**
 * 在一个事务中写入同步游标，并标记该范围已完成初次同步。
 */
public final class SyncCursorWriter implements Callback {
    public final long accountId;
    public final long cursor;

    public SyncCursorWriter(SyncChangeBuilder helper, long accountId, long cursor) {
        this.accountId = accountId;
        this.cursor = cursor;
    }

    @Override
    public final Object execute(Object arg) {
        final KnotDatabase db = (KnotDatabase) arg;
        Intrinsics.checkNotNullParameter("db", db);

        final long id = this.accountId;
        // For account 42 and cursor 1000 this writes sync_cursor:42 = 1000 and
        // sync_bootstrapped:42 = 1; SyncApplier uses the same sync_cursor: key form.
        SqlStatement token = SyncChangeBuilder.metaUpsert("sync_cursor:" + id, String.valueOf(this.cursor));
        SqlStatement token2 = SyncChangeBuilder.metaUpsert("sync_bootstrapped:" + id, "1");
        final List list = Lists.of(token, token2);

        db.runInTransaction(new TaggedLambda(5, list));

        return Unit.INSTANCE;
    }
}
