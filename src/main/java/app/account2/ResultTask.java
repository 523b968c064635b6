/*
 * Runnable that reports the result held in payload back to a HomeThemeEditor and does nothing once
 * the editor is closed. Kind 0 finishes a save: on failure it shows the error message, or a
 * default text, in a toast and rebuilds the page. Any other kind finishes a pick: it clears
 * picking, alerts on failure, and rebuilds the page in every case.
 */
package app.account2;

import app.core.Outcome;
import android.widget.Toast;

/** Runnables used by the home theme editor, selected by kind. */
public final class ResultTask implements Runnable {
    public final int kind;
    public final HomeThemeEditor owner;
    public final Object payload;

    public ResultTask(HomeThemeEditor owner, Object v, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = v;
    }

    @Override
    public final void run() {
        switch (kind) {
        case 0: {
        HomeThemeEditor editor = owner;
        if (!editor.closed) {
            Throwable error = Outcome.exceptionOrNull(payload);
            if (error != null) {
                String message = error.getMessage();
                // A duration of 1 is Toast.LENGTH_LONG.
                Toast.makeText(editor.activity, message == null ? "无法保存设置，请重试" : message, 1).show();
                editor.buildPage();
            }
        }
        return;
    }
        default: {
        HomeThemeEditor editor = owner;
        if (!editor.closed) {
            editor.picking = false;
            Throwable error = Outcome.exceptionOrNull(payload);
            if (error != null) {
                String message = error.getMessage();
                editor.showAlert("选择失败", message == null ? "请稍后重试" : message);
            }
            editor.buildPage();
        }
        return;
    }
        }
    }
}
