/*
 * Runs off the UI thread and hands ActionTask kind 17 one result object, holding either the
 * batch's knots or the wrapped failure, together with batchId.
 */
package app.timetableui;

import app.main.ActionTask;
import app.picker.PickerUtils;
import cn.elrotro.tie.presentation.timetable.TimetableImportActivity;

/** Reads the knots of one imported batch; ActionTask kind 17 lists them on the screen. */
public final class BatchLoadTask implements Runnable {
    public final TimetableImportActivity activity;
    public final String batchId;
    public final int kind;

    public BatchLoadTask(TimetableImportActivity activity, String batchId, int kind) {
        this.activity = activity;
        this.batchId = batchId;
        this.kind = kind;
    }

    @Override
    public void run() {
        Object result;
        try {
            result = activity.viewModel.repository.getKnotsByTimetableBatch(batchId);
        } catch (Throwable e) {
            result = PickerUtils.wrapFailure(e);
        }
        activity.runOnUiThread(new ActionTask(activity, result, batchId, 17));
    }
}
