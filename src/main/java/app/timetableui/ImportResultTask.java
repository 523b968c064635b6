/*
 * Runs on the UI thread after a background import or deletion. It clears the busy state, then
 * either shows the failure (inline for imports, as a toast for deletions) or shows the count and
 * closes the screen.
 */
package app.timetableui;

import android.widget.Toast;

import app.core.Result;
import cn.elrotro.tie.presentation.timetable.TimetableImportActivity;

/** Back on the screen after an import (kind 0, the count imported) or a batch deletion (kind 1, the count deleted). */
public final class ImportResultTask implements Runnable {
    public final TimetableImportActivity activity;
    public final Object outcome;
    public final int kind;

    public ImportResultTask(TimetableImportActivity activity, Object outcome, int kind) {
        this.activity = activity;
        this.outcome = outcome;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Returns early if the screen is closing or already destroyed, so no view or toast touches
        // a dead activity.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.setBusy(false);
        Throwable error = Result.exceptionOrNull(outcome);
        if (error != null) {
            // Uses the exception's own message when it has one, otherwise a fixed retry text for
            // that kind.
            String message = error.getMessage() != null ? error.getMessage() : kind == 0 ? "导入失败，请重试" : "删除失败，请重试";
            if (kind == 0) activity.errorView.setText(message);
            else Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            return;
        }
        // Here outcome holds the count, e.g. "已导入 12 项".
        Toast.makeText(activity, (kind == 0 ? "已导入 " : "已删除 ") + outcome + " 项", Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
