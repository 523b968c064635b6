/*
 * Callback for the picker controller that handles one of two outcomes, selected by mode. Mode 0
 * receives a Throwable from video playback and shows an alert. Any other mode receives the Boolean
 * result of the microphone permission request. It starts recording in the background only if the
 * controller is open and the picker sheet is still showing. In every other path it clears the
 * controller's paused flag.
 */
package app.imagecrop;

import android.app.Dialog;
import app.function.Callback;
import kotlin.Unit;
import app.util.Intrinsics;

public final class FailureCallback implements Callback {
    public final int mode;
    public final MediaPickerView controller;

    public FailureCallback(MediaPickerView controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final Object invoke(Object value) {
        switch (mode) {
            case 0:
                {
                    Throwable error = (Throwable) value;
                    Intrinsics.checkNotNullParameter("it", error);
                    String message = error.getMessage();
                    // If the throwable has no message, a fixed text saying the file may be damaged
                    // is used instead.
                    String detail = message == null ? "文件可能已损坏" : message;
                    this.controller.showAlert("无法播放视频", detail);
                    return Unit.INSTANCE;
                }
            default:
                {
                    // result of the microphone permission request
                    boolean granted = (Boolean) value;
                    MediaPickerView controller = this.controller;
                    if (!controller.closed) {
                        Dialog sheet = controller.pickerSheet;
                        // If the sheet was dismissed while permission was being asked, nothing
                        // starts even when permission was granted.
                        if (sheet != null && sheet.isShowing()) {
                            if (!granted) {
                                // Denial clears paused before updating the record controls, so the
                                // controls are redrawn from the cleared state.
                                controller.paused = false;
                                controller.updateRecordControls();
                                controller.showAlert("需要麦克风权限", "请在系统设置中允许结绳记录音");
                            } else {
                                // BackgroundTask mode 1 runs on the executor, off this callback.
                                controller.executor.execute(new BackgroundTask(controller, 1));
                            }
                        } else {
                            // No recording can start without a visible sheet, so paused is simply
                            // cleared.
                            controller.paused = false;
                        }
                    } else {
                        controller.paused = false;
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
