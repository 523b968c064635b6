package app.imagecrop;

import app.picker.PickerUtils;

import kotlin.Unit;

import org.json.JSONObject;

/**
 * Starts or stops listening to an audio attachment off the main thread: a playing item stops, any
 * other starts from its url. AuditionTask then marks the playing item on the main thread.
 */
public final class CarResultRunnable implements Runnable {
    public final MediaPickerView controller;
    public final boolean playing;
    public final JSONObject item;
    public final int revision;

    public CarResultRunnable(MediaPickerView controller, boolean playing, JSONObject item, int revision) {
        this.controller = controller;
        this.playing = playing;
        this.item = item;
        this.revision = revision;
    }

    @Override
    public void run() {
        Object result;
        try {
            if (playing) {
                controller.audioRecorder.stopPlayback();
            } else {
                controller.audioRecorder.playPreview(item.optString("url"));
            }
            result = Unit.INSTANCE;
        } catch (Throwable e) {
            result = PickerUtils.wrapFailure(e);
        }
        controller.mainHandler.post(new AuditionTask(controller, revision, result, playing, item));
    }
}
