/*
 * Runs off the UI thread. The deletion and the follow-up refreshes share one try, so a failure in
 * any step becomes the outcome in place of the deleted count. Either way the outcome goes to the
 * UI thread as ImportResultTask kind 1.
 */
package app.timetable;

import app.account.SyncService;
import app.picker.PickerUtils;
import app.timetableui.ImportResultTask;
import cn.elrotro.tie.presentation.timetable.TimetableImportActivity;


/** Deletes one imported timetable batch (all its knots), then syncs, replans reminders and reports the count. */
public final class ImportTask implements Runnable {
    public final TimetableImportActivity activity;
    public final String batchId;
    public final int kind;

    public ImportTask(TimetableImportActivity activity, String batchId, int kind) {
        this.activity = activity;
        this.batchId = batchId;
        this.kind = kind;
    }

    @Override
    public void run() {
        Object outcome;
        try {
            // The batch is deleted before the sync, reminder refresh and inbox notice run, so
            // those steps see it already gone.
            outcome = activity.viewModel.repository.deleteKnotBatch(batchId);
            SyncService.scheduleSync(activity.viewModel.fileCleaner);
            activity.viewModel.scheduler.refresh();
            activity.viewModel.inboxStore.notifyChanged(null);
        } catch (Throwable e) {
            outcome = PickerUtils.wrapFailure(e);
        }
        activity.runOnUiThread(new ImportResultTask(activity, outcome, 1));
    }
}
