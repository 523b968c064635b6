package app.timetableui;

import app.account2.TaskRunnable;
import app.bridera.tasks.PendingTask;
import app.function.Clock;
import cn.elrotro.tie.presentation.timetable.TimetableImportActivity;

import kotlin.Unit;

/**
 * The timetable import screen's buttons: 0 back, 1 scan a share's QR code into the code field,
 * 2 read the share (by code or link) into a preview, 3 import the preview as knots, 4 read a
 * share file.
 */
public final class ImportAction implements Clock {
    public final TimetableImportActivity activity;
    public final int kind;

    public ImportAction(TimetableImportActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        TimetableImportActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.finish();
                break;
            case 1:
                activity.scanCode();
                break;
            case 2: {
                String code = activity.codeInput.getText().toString().trim();
                activity.resetPreview();
                if (code.isEmpty()) {
                    activity.errorView.setText("请输入分享码或链接");
                    break;
                }
                activity.setBusy(true);
                activity.readButton.setText("正在读取…");
                // PendingTask's default kind parses the share; its result comes back as kind 26 for this generation.
                activity.getAppInstance().executor.execute(new PendingTask(activity, code, activity.startInput.getText().toString().trim(),
                        activity.reminderOffset(), activity.generation, 99));
                break;
            }
            case 4:
                activity.openFile();
                break;
            default:
                if (activity.parsed == null || activity.busy) break;
                activity.setBusy(true);
                activity.getAppInstance().dataExecutor.execute(new TaskRunnable(activity, 1, activity.parsed));
                break;
        }
        return Unit.INSTANCE;
    }
}
