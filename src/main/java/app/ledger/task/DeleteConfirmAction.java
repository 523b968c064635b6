/*
 * Asks the user to confirm either stopping a recurring rule or deleting a single entry, depending
 * on the recurring flag. The dialog's accept action is a VoidOrStopAction built from the same
 * callback, book id, entry and flag, so nothing changes until the user confirms.
 */
package app.ledger.task;

import api.ApiClient;
import kotlin.Unit;
import app.function.Clock;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;

import org.json.JSONObject;

public final class DeleteConfirmAction implements Clock {
    public final LedgerActivity activity;
    public final boolean isRecurring;
    public final ApiClient callback;
    public final String bookId;
    public final JSONObject entry;

    public DeleteConfirmAction(
            LedgerActivity activity,
            boolean isRecurring,
            ApiClient callback,
            String bookId,
            JSONObject entry) {
        this.activity = activity;
        this.isRecurring = isRecurring;
        this.callback = callback;
        this.bookId = bookId;
        this.entry = entry;
    }

    @Override
    public final Object execute() {
        int defaultValue = LedgerActivity.DEFAULT_VALUE;
        boolean isRecurring = this.isRecurring;
        // The same recurring flag picks this prompt and is passed on to VoidOrStopAction, so the
        // prompt and the resulting action always agree.
        String message = isRecurring ? "\u505c\u6b62\u8fd9\u6761\u5468\u671f\u89c4\u5219\uff1f" : "\u5220\u9664\u8fd9\u7b14\u8d26\uff1f";
        activity.showConfirmDialog(message, new VoidOrStopAction(callback, bookId, entry, isRecurring));
        return Unit.INSTANCE;
    }
}
