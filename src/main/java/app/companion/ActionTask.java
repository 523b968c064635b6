/*
 * Runs one check-in screen action, picked by the integer given at construction, each time invoke()
 * is called through the Clock interface. Every branch reads the shared state of its
 * CheckinPresenter (draft, submitting and closed flags, city list, dialog) and passes the work to
 * the presenter's submit, confirm, showMessage or network worker instead of doing I/O itself. The
 * submit branches build a JSON request from the draft and hand it to submit along with three
 * callback objects. Whatever the branch, invoke returns Unit.INSTANCE or rethrows.
 */
package app.companion;

import android.app.Dialog;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.account.CheckinCategory;
import app.account.CheckinManager;
import app.citypicker.CityPickerDialog;
import kotlin.collections.ArraysKt;
import kotlin.Unit;
import app.function.Clock;
import app.sysinfo.SessionManager;
import app.timetable.ActivityDraft;
import app.timetable.TimetableShareKt;
import app.util.Intrinsics;
import adb.BackgroundTask;

/**
 * One instance stands for one action: action chooses the branch and owner supplies all the state
 * the branch reads or changes.
 */
public final class ActionTask implements Clock {
    /**
     * Values 0 to 6 have their own cases; any other value goes to the default branch.
     */
    public final int action;
    public final CheckinPresenter owner;

    public ActionTask(CheckinPresenter checkinPresenter, int i) {
        this.action = i;
        this.owner = checkinPresenter;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.action) {
                case 0: {
                    CheckinPresenter presenter = owner;
                    // Ignores the call while a submit is in flight or the presenter is closed, so
                    // a repeated tap cannot send a second request.
                    if (!presenter.submitting && !presenter.closed) {
                        List categories = CheckinManager.categories;
                        if (categories == null || !categories.isEmpty()) {
                            Iterator iterator = categories.iterator();
                            // The loop ends early and returns, submitting nothing, unless some
                            // entry in CheckinManager.categories (the enabled list that
                            // applyCatalog publishes) has the draft's categoryId.
                            do {
                                if (!iterator.hasNext()) {
                                    return Unit.INSTANCE;
                                }
                            } while (!Intrinsics.areEqual(((CheckinCategory) iterator.next()).id, presenter.draft.categoryId));
                            JSONObject payload = presenter.draft.toJson();
                            String category = presenter.draft.categoryId;
                            // The live catalog is asked first for each gender's actor.
                            // CategoryRoles supplies the built-in id only when actorFor returns
                            // null, which happens when no catalog is loaded or the category is not
                            // in it.
                            String maleActor = CompanionCatalog.actorFor(category, "male");
                            if (maleActor == null) {
                                maleActor = CategoryRoles.actorNameFor(category, "male");
                            }
                            String femaleActor = CompanionCatalog.actorFor(category, "female");
                            if (femaleActor == null) {
                                femaleActor = CategoryRoles.actorNameFor(category, "female");
                            }
                            // assetCopyFor copies each actor's catalog entry and resolveAsset may
                            // swap in the last verified copy. filterNotNull drops an actor for
                            // which neither yields an object, so assets can hold zero, one or two
                            // entries.
                            JSONObject snapshot = new JSONObject().put("male_actor", maleActor).put("female_actor", femaleActor)
                                    .put("assets",
                                    new JSONArray(ArraysKt.filterNotNull(new JSONObject[]{
                                    CompanionCatalog.resolveAsset(CompanionCatalog.assetCopyFor(maleActor), maleActor),
                                    CompanionCatalog.resolveAsset(CompanionCatalog.assetCopyFor(femaleActor), femaleActor)})));
                            // JSONObject.put returns the same object, so request is payload itself
                            // with companionSnapshot added.
                            JSONObject request = payload.put("companionSnapshot", snapshot);
                            ActivityDraft draft = presenter.draft;
                            String draftCategory = draft.categoryId;
                            // The category and whether a saved record exists are read now and
                            // passed into the result handler's constructor, so the handler gets
                            // the values as of this call even if the draft changes later.
                            boolean hasSavedRecord = draft.getSavedRecord() != null;
                            // Hands the request to presenter.submit together with a save task, a
                            // result handler and a step handler, each built with the presenter and
                            // a selector value.
                            presenter.submit("\u65e0\u6cd5\u5f00\u59cb", "\u8bf7\u7a0d\u540e\u91cd\u8bd5",
                                    new CheckinSaveTask(presenter, request, 0),
                                    new CheckinResultHandler(presenter, draftCategory, hasSavedRecord, 0),
                                    new CheckinStepHandler(presenter, 0));
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    CheckinPresenter presenter = owner;
                    JSONObject pending = presenter.activeData;
                    // Case 1 acts only when the presenter holds activeData; with none, the call
                    // does nothing.
                    if (pending != null) {
                        // The CheckinSaveTask built on the pending data is passed to confirm and
                        // does not run here.
                        presenter.confirm("\u653e\u5f03\u672c\u6b21\u6253\u5361\uff1f",
                                "\u653e\u5f03\u540e\u4e0d\u4f1a\u5199\u5165\u5386\u53f2\u8bb0\u5f55\u3002",
                                "\u786e\u8ba4\u653e\u5f03", new CheckinSaveTask(presenter, pending, 1));
                    }
                    return Unit.INSTANCE;
                }
                case 2: {
                    CheckinPresenter presenter = owner;
                    // This branch changes no presenter state itself; it posts a
                    // CheckinBackgroundRunnable to the activity's UI thread and then reaches the
                    // common return.
                    presenter.activity.runOnUiThread(new CheckinBackgroundRunnable(presenter, 2));
                    break;
                }
                case 3: {
                    CheckinPresenter presenter = owner;
                    // The enabled-category check applies only when draft.source is null. A draft
                    // with a source, which case 4 treats as a deletable record id, skips the check
                    // and may keep a category missing from the enabled list.
                    if (presenter.draft.source == null) {
                        List categories = CheckinManager.categories;
                        // An empty enabled list, or no entry matching the draft's categoryId, ends
                        // the action without any message.
                        if (categories != null && categories.isEmpty()) {
                            return Unit.INSTANCE;
                        }
                        Iterator iterator = categories.iterator();
                        do {
                            if (!iterator.hasNext()) {
                                return Unit.INSTANCE;
                            }
                        } while (!Intrinsics.areEqual(((CheckinCategory) iterator.next()).id, presenter.draft.categoryId));
                    }
                    // Same in-flight and closed guard as case 0, applied after the category test.
                    if (!presenter.submitting && !presenter.closed) {
                        String startDate = presenter.draft.startDate;
                        // Fields are checked in the order start date, end date, start time, end
                        // time. The first failure shows its message and stops, so only one message
                        // appears. Both date checks share one text and both time checks share
                        // another.
                        if (TimetableShareKt.isValidYear(startDate)) {
                            String endDate = presenter.draft.endDate;
                            if (TimetableShareKt.isValidYear(endDate)) {
                                String startTime = presenter.draft.startTime;
                                if (TimetableShareKt.isValidClockTime(startTime)) {
                                    String endTime = presenter.draft.endTime;
                                    if (TimetableShareKt.isValidClockTime(endTime)) {
                                        ActivityDraft draft = presenter.draft;
                                        // The five time fields are put on top of toJson's output,
                                        // replacing any keys of the same name it produced, so the
                                        // request carries the values that were just validated.
                                        JSONObject request = draft.toJson().put("startDate", draft.startDate).put("startTime", draft.startTime)
                                                .put("endDate", draft.endDate).put("endTime", draft.endTime).put("timezone", draft.timezone);
                                        ActivityDraft current = presenter.draft;
                                        String category = current.categoryId;
                                        boolean hasSavedRecord = current.getSavedRecord() != null;
                                        // Case 0 built its save task, result handler and step
                                        // handler with selectors 0, 0 and 0; here they get 2, 1
                                        // and 4.
                                        presenter.submit("\u4fdd\u5b58\u5931\u8d25",
                                                "\u8bf7\u68c0\u67e5\u65f6\u95f4\u540e\u91cd\u8bd5",
                                                new CheckinSaveTask(presenter, request, 2),
                                                new CheckinResultHandler(presenter, category, hasSavedRecord, 1),
                                                new CheckinStepHandler(presenter, 4));
                                    } else {
                                        CheckinPresenter.showMessage$default(presenter, "\u65f6\u95f4\u683c\u5f0f\u4e0d\u6b63\u786e",
                                                "\u65f6\u95f4\u8bf7\u4f7f\u7528 HH:MM \u683c\u5f0f", null, 12);
                                    }
                                } else {
                                    CheckinPresenter.showMessage$default(presenter, "\u65f6\u95f4\u683c\u5f0f\u4e0d\u6b63\u786e",
                                            "\u65f6\u95f4\u8bf7\u4f7f\u7528 HH:MM \u683c\u5f0f", null, 12);
                                }
                            } else {
                                CheckinPresenter.showMessage$default(presenter, "\u65f6\u95f4\u683c\u5f0f\u4e0d\u6b63\u786e",
                                        "\u65e5\u671f\u8bf7\u4f7f\u7528 YYYY-MM-DD \u683c\u5f0f", null, 12);
                            }
                        } else {
                            CheckinPresenter.showMessage$default(presenter, "\u65f6\u95f4\u683c\u5f0f\u4e0d\u6b63\u786e",
                                    "\u65e5\u671f\u8bf7\u4f7f\u7528 YYYY-MM-DD \u683c\u5f0f", null, 12);
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 4: {
                    CheckinPresenter presenter = owner;
                    // Deletion is offered only when the draft has a source id; otherwise the call
                    // does nothing.
                    String id = presenter.draft.source;
                    if (id != null) {
                        // The CheckinDeleteTask is handed to confirm, not run here.
                        presenter.confirm("\u5220\u9664\u6253\u5361\u8bb0\u5f55\uff1f",
                                "\u5220\u9664\u4f1a\u8fdb\u5165\u73b0\u6709\u540c\u6b65\u961f\u5217\uff0c\u5e76\u540c\u6b65\u5230\u5176\u4ed6\u8bbe\u5907\u3002",
                                "\u5220\u9664", new CheckinDeleteTask(presenter, id, 0));
                    }
                    return Unit.INSTANCE;
                }
                case 5: {
                    // Closing is left entirely to the onClose callback the presenter holds.
                    owner.onClose.invoke();
                    break;
                }
                case 6: {
                    CheckinPresenter presenter = owner;
                    // Skips while a submit is running or cities are still loading, so repeated
                    // taps cannot start parallel loads.
                    if (!presenter.submitting && !presenter.loadingCities) {
                        if (presenter.cities.isEmpty()) {
                            // With no cities yet, this call only starts loadCities and opens no
                            // dialog.
                            presenter.loadCities();
                        } else {
                            Dialog dialog = presenter.cityDialog;
                            // A picker that is still showing is left as is; a dismissed or
                            // never-created one is replaced by a new one.
                            if (dialog == null || !dialog.isShowing()) {
                                // Passes the adcode from the draft's location, or optString's
                                // default when that key is absent.
                                CityPickerDialog picker = new CityPickerDialog(presenter.activity, presenter.theme, presenter.cities,
                                        presenter.draft.location.optString("adcode"), new CheckinStepHandler(presenter, 1));
                                // cityDialog is set before show(), so a tap that arrives while the
                                // picker is up finds it showing and opens no second one.
                                presenter.cityDialog = picker;
                                picker.setOnDismissListener(new DialogDismissListener(presenter, picker, 0));
                                picker.show();
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    CheckinPresenter presenter = owner;
                    SessionManager store = presenter.accountSession;
                    // Any action value outside 0 to 6 queues a BackgroundTask on the presenter's
                    // network worker, built with the account session and the presenter.
                    presenter.networkWorker.execute(new BackgroundTask(store, 13, presenter));
                    break;
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
