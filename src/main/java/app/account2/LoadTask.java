/*
 * Two-stage load of a knot into the form controller. The kind-1 task runs off the UI thread: it
 * fetches the knot by uuid, converts it to an EventDraft through its JSON form, and captures any
 * error as a Result failure. It then posts a kind-0 task carrying that outcome to the activity's
 * UI thread. The kind-0 task applies the outcome only while the controller is open and its
 * requestId still equals the task's token, so stale loads are dropped.
 */
package app.account2;

import app.account.OptionListener;
import app.account.ItemJsonMapper;
import app.core.Result;
import app.drafts.DraftFactory;
import app.oaid.OaidHolder;
import kotlin.ResultKt;
import app.sync.TimetableRepository;
import app.timetable.EventDraft;
import app.timetable.Knot;
import app.util.Intrinsics;

/**
 * Kind 1 loads a knot on a background thread and posts a kind 0 task that applies the result
 * on the UI thread. The string fields shift by one between the two kinds: the loader holds
 * (uuid, date, start time, end time, event type), the applier (date, start time, end time, event type).
 */
public final class LoadTask implements Runnable {
    /**
     * Set by the constructor that was used: 0 for the applier, 1 for the loader.
     */
    public final int kind;
    public final KnotFormController owner;
    /**
     * The controller's requestId at the moment the load began.
     */
    public final int token;
    /**
     * In the applier this holds the loaded draft or a Result failure; in the loader it holds the
     * event type string.
     */
    public final Object resultOrType;
    public final String dateOrUuid;
    public final String startOrDate;
    public final String endOrStart;
    public final String typeOrEnd;
    public final OptionListener scope;

    /**
     * Applier constructor, always kind 0.
     */
    public LoadTask(KnotFormController knotFormController, int i, Object obj, String str, String str2, String str3, String str4, OptionListener editScope) {
        this.kind = 0;
        this.owner = knotFormController;
        this.token = i;
        this.resultOrType = obj;
        this.dateOrUuid = str;
        this.startOrDate = str2;
        this.endOrStart = str3;
        this.typeOrEnd = str4;
        this.scope = editScope;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    KnotFormController knotFormController = this.owner;
                    if (!knotFormController.closed) {
                        int requestId = knotFormController.requestId;
                        // A newer load has started if the ids differ. For example, token 3
                        // arriving while requestId is 4 is ignored, and loading is left as it is.
                        if (this.token == requestId) {
                            knotFormController.loading = false;
                            Object result = this.resultOrType;
                            Throwable error = Result.exceptionOrNull(result);
                            if (error == null) {
                                EventDraft eventDraft = (EventDraft) result;
                                String date = this.dateOrUuid;
                                // Only non-null overrides replace the loaded values, so a null
                                // date keeps the knot's own date.
                                if (date != null) {
                                    eventDraft.date = date;
                                }
                                String startTime = this.startOrDate;
                                if (startTime != null) {
                                    eventDraft.startTime = startTime;
                                }
                                String endTime = this.endOrStart;
                                if (endTime != null) {
                                    eventDraft.endTime = endTime;
                                }
                                knotFormController.showDraft(eventDraft, true, this.typeOrEnd, this.scope);
                            } else {
                                String message = error.getMessage();
                                // Uses the error's message, or a fixed fallback text if there is
                                // none, then leaves the form with goBack.
                                knotFormController.showError("加载失败", message == null ? "请稍后重试" : message);
                                knotFormController.context.goBack();
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    KnotFormController knotFormController = this.owner;
                    String uuid = this.dateOrUuid;
                    String eventType = (String) this.resultOrType;
                    Object loaded;
                    try {
                        OaidHolder knots = knotFormController.services.knots;
                        Intrinsics.checkNotNullParameter("uuid", uuid);
                        Knot knot = ((TimetableRepository) knots.repository).getKnot(uuid);
                        if (knot == null) {
                            // A missing knot becomes an exception so the catch below turns it into
                            // a failure like any other error.
                            throw new IllegalStateException("事项不存在");
                        }
                        loaded = DraftFactory.fromJson(ItemJsonMapper.itemToJson(knot));
                    } catch (Throwable th) {
                        loaded = ResultKt.createFailure(th);
                    }
                    // Shifts the strings one slot for the applier. For example, a loader holding
                    // (uuid u, date D, start S, end E, type T) posts an applier holding (D, S, E,
                    // T) plus the loaded result.
                    knotFormController.context.activity.runOnUiThread(new LoadTask(knotFormController, this.token, loaded, this.startOrDate, this.endOrStart, this.typeOrEnd, eventType, this.scope));
                    return;
                }
        }
    }

    /**
     * Loader constructor, always kind 1; the event type goes into resultOrType.
     */
    public LoadTask(KnotFormController knotFormController, String str, int i, String str2, String str3, String str4, String str5, OptionListener editScope) {
        this.kind = 1;
        this.owner = knotFormController;
        this.dateOrUuid = str;
        this.token = i;
        this.startOrDate = str2;
        this.endOrStart = str3;
        this.typeOrEnd = str4;
        this.resultOrType = str5;
        this.scope = editScope;
    }
}
