/*
 * Applies the result of a playback request to the picker controller, acting only while the
 * controller is open and its revision still equals the token captured with the request. On success
 * it sets or clears the playing id and refreshes the list. When playback was started rather than
 * kept, it also schedules a RecorderTask in mode 1 to clear the playing state after the clip's
 * length. On failure it shows an alert with the error text.
 */
package app.imagecrop;

import app.core.Result;
import kotlin.Unit;
import org.json.JSONObject;

public final class AuditionTask implements Runnable {
    public final MediaPickerView controller;
    public final int token;
    public final Object result;
    public final boolean keepPlaying;
    public final JSONObject json;

    public AuditionTask(MediaPickerView controller, int token, Object result, boolean keepPlaying, JSONObject json) {
        this.controller = controller;
        this.token = token;
        this.result = result;
        this.keepPlaying = keepPlaying;
        this.json = json;
    }

    @Override
    public final void run() {
        MediaPickerView controller = this.controller;
        if (!controller.closed) {
            int revision = controller.revision;
            int token = this.token;
            // A different revision means a newer request has started since, so this stale result
            // is dropped without any change or alert.
            if (token == revision) {
                Object result = this.result;
                Throwable error = Result.exceptionOrNull(result);
                if (error == null) {
                    Unit unit = (Unit) result;
                    boolean keepPlaying = this.keepPlaying;
                    JSONObject json = this.json;
                    // With keepPlaying true the playing id is cleared; otherwise it becomes the
                    // item's "id" value.
                    controller.playingId = keepPlaying ? null : json.optString("id");
                    controller.refreshItems();
                    // Delay example: a duration_seconds of 2.5 gives 2500 + 300 = 2800 ms, a value
                    // of 0.4 is raised to 1 for 1300 ms, and a missing value defaults to 30 for
                    // 30300 ms. The task carries the same token, so it changes nothing if another
                    // request moves the revision first.
                    if (!keepPlaying) {
                        // reset the playing state once the clip should have finished
                        controller.mainHandler.postDelayed(new RecorderTask(controller, token, 1),
                                (long) (Math.max(1.0, json.optDouble("duration_seconds", 30.0)) * 1000 + 300));
                        return;
                    }
                } else {
                    String message = error.getMessage();
                    // The fallback text is used when the error carries no message.
                    controller.showAlert("无法试听录音",
                            message == null ? "请稍后重试" : message);
                }
            }
        }
    }
}
