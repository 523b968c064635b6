/*
 * Applies, on the controller's main handler, results produced by background tasks, one kind per
 * mode. Mode 0 handles removing an attachment. Mode 1 handles looking up an attachment that lives
 * on another device and offers to link a local original. Mode 2 handles saving a recording and
 * mode 3 handles adding picked items. Any other mode handles starting a recording. Every result is
 * a value or a wrapped failure read through Result.exceptionOrNull. Modes 0 to 3 do nothing once
 * the controller is closed. The last mode always clears paused and, when the sheet is gone, queues
 * BackgroundTask mode 3.
 */
package app.imagecrop;

import android.app.AlertDialog;
import android.app.Dialog;
import app.account.AttachmentAppendResult;
import app.bridera.DialogClickHandler;
import app.core.Result;
import kotlin.Unit;
import app.compose.FormatUtils;
import app.sync.AttachmentInfo;
import app.format.MessageFormatter;

public final class ResultHandler implements Runnable {
    public final int mode;
    public final MediaPickerView controller;
    public final Object result;

    public ResultHandler(MediaPickerView controller, Object result, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                {
                    MediaPickerView controller = this.controller;
                    if (!controller.closed) {
                        Object result = this.result;
                        Throwable error = Result.exceptionOrNull(result);
                        if (error == null) {
                            Unit unit = (Unit) result;
                            // A successful removal reloads the items rather than just refreshing
                            // them.
                            controller.reloadItems();
                        } else {
                            String message = error.getMessage();
                            controller.showAlert("移除失败",
                                    message == null ? "无法移除内容" : message);
                        }
                    }
                    return;
                }
            case 1:
                {
                    MediaPickerView controller = this.controller;
                    if (!controller.closed) {
                        // Loading is cleared before the result is checked, so the busy indicator
                        // stops in both outcomes.
                        controller.loading = false;
                        controller.updateBusyState();
                        controller.refreshItems();
                        Object result = this.result;
                        Throwable error = Result.exceptionOrNull(result);
                        if (error == null) {
                            AttachmentInfo info = (AttachmentInfo) result;
                            // The message gains an extra paragraph. With an empty SHA-256 digest
                            // it says only the type can be checked, adding "and size" when the
                            // size is above 0. With a digest present it says the chosen file must
                            // match type, size and digest.
                            String text = MessageFormatter.format("这段内容由另一台设备加入，原内容没有上传云端。可以从本机选择原文件，关联后仅保存在本机。",
                                    info.getSha256().length() == 0
                                    ? FormatUtils.join("\n\n此记录缺少原文件摘要，只能检查类型",
                                    info.getSize() > 0L ? "和大小" : "",
                                    "。请确认你选择的就是原内容。")
                                    : "\n\n所选文件需要通过类型、大小及原文件摘要核验。");
                            // Without a digest the positive button asks the user to confirm before
                            // choosing. DialogClickHandler mode 4 receives the attachment info to
                            // act on the choice.
                            new AlertDialog.Builder(controller.activity)
                                    .setTitle("内容保存在另一台设备")
                                    .setMessage(text).setNegativeButton("取消", null)
                                    .setPositiveButton(info.getSha256().length() == 0
                                    ? "确认并选择原文件"
                                    : "选择原文件", new DialogClickHandler(controller, 4, info)).show();
                        } else {
                            String message = error.getMessage();
                            // The fallback text is used when the error has no message.
                            controller.showAlert("无法关联原内容",
                                    message == null ? "请重新打开事项后重试"
                                    : message);
                        }
                    }
                    return;
                }
            case 2:
                {
                    MediaPickerView controller = this.controller;
                    if (!controller.closed) {
                        controller.loading = false;
                        controller.updateBusyState();
                        // The record controls are updated here because loading has just been
                        // cleared, in both outcomes.
                        controller.updateRecordControls();
                        Object result = this.result;
                        Throwable error = Result.exceptionOrNull(result);
                        if (error == null) {
                            AttachmentAppendResult appended = (AttachmentAppendResult) result;
                            controller.reloadItems();
                            // On a successful save the picker sheet, if it still exists, is
                            // dismissed with an animation.
                            BottomSheetDialog sheet = controller.pickerSheet;
                            if (sheet != null) {
                                sheet.animateDismiss();
                            }
                        } else {
                            // On failure the existing list is only refreshed and the sheet stays
                            // open, so the user can record again.
                            controller.refreshItems();
                            String message = error.getMessage();
                            controller.showAlert("录音保存失败",
                                    message == null ? "请重新录制" : message);
                        }
                    }
                    return;
                }
            case 3:
                {
                    MediaPickerView controller = this.controller;
                    if (!controller.closed) {
                        controller.loading = false;
                        controller.updateBusyState();
                        Object result = this.result;
                        Throwable error = Result.exceptionOrNull(result);
                        String message;
                        String title;
                        if (error == null) {
                            AttachmentAppendResult appended = (AttachmentAppendResult) result;
                            controller.reloadItems();
                            // An append that was not truncated needs no alert. Example: truncated
                            // with added = 5 shows the title "limit reached" and the message
                            // "added the first 5 items".
                            if (!appended.truncated) {
                                return;
                            }
                            message = "已加入前 " + appended.added + " 项内容";
                            title = "已达到上限";
                        } else {
                            // The failure path refreshes instead of reloading, because nothing new
                            // was stored.
                            controller.refreshItems();
                            message = error.getMessage();
                            if (message == null) {
                                message = "无法保存所选内容";
                            }
                            title = "加入失败";
                        }
                        controller.showAlert(title, message);
                    }
                    return;
                }
            default:
                {
                    MediaPickerView controller = this.controller;
                    // Paused is cleared first, so it is reset even on the closed and dismissed
                    // paths below.
                    controller.paused = false;
                    if (!controller.closed) {
                        Dialog sheet = controller.pickerSheet;
                        if (sheet != null && sheet.isShowing()) {
                            Object result = this.result;
                            Throwable error = Result.exceptionOrNull(result);
                            if (error == null) {
                                Unit unit = (Unit) result;
                                // On success the elapsed duration restarts at 0 and
                                // pendingRunnable is posted one second later.
                                controller.duration = 0;
                                controller.recording = true;
                                controller.updateBusyState();
                                controller.updateRecordControls();
                                controller.mainHandler.postDelayed(controller.pendingRunnable, 1000L);
                                return;
                            }
                            // The controls are redrawn with recording still unset before the alert
                            // is shown.
                            controller.updateRecordControls();
                            String message = error.getMessage();
                            controller.showAlert("无法开始录音",
                                    message == null ? "请稍后重试" : message);
                            return;
                        }
                    }
                    // the sheet is gone, so clean up in the background
                    controller.executor.execute(new BackgroundTask(controller, 3));
                    return;
                }
        }
    }
}
