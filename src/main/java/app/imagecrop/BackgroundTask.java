/*
 * Runs audio-recorder work off the main thread, with the mode picking the job. Mode 0 closes the
 * recorder and then discards the repository, even if closing throws. Mode 1 starts a recording and
 * posts the outcome, success or wrapped failure, back to the main handler. Every other mode
 * discards the current recording and swallows any failure.
 */
package app.imagecrop;

import core.Done;
import app.picker.PickerUtils;

public final class BackgroundTask implements Runnable {
    public final int mode;
    public final MediaPickerView owner;

    public BackgroundTask(MediaPickerView mediaPickerView, int mode) {
        this.mode = mode;
        this.owner = mediaPickerView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MediaPickerView mediaPickerView = this.owner;
                try {
                    mediaPickerView.audioRecorder.close();
                } finally {
                    mediaPickerView.repository.discard();
                }
                break;
            case 1:
                mediaPickerView = this.owner;
                Object result;
                try {
                    // 600 is passed straight to the recorder. Any throwable is caught, so a
                    // failure is posted to the main thread as a ResultHandler with code 4 instead
                    // of being lost on this thread.
                    mediaPickerView.audioRecorder.startRecording(600);
                    result = Done.INSTANCE;
                } catch (Throwable th) {
                    result = PickerUtils.wrapFailure(th);
                }
                Object result2 = result;
                MediaPickerView mediaPickerView2 = this.owner;
                mediaPickerView2.mainHandler.post(new ResultHandler(mediaPickerView2, result2, 4));
                break;
            case 2:
                mediaPickerView2 = this.owner;
                try {
                    mediaPickerView2.audioRecorder.discardRecording();
                } catch (Throwable th2) {
                    PickerUtils.wrapFailure(th2);
                }
                break;
            default:
                mediaPickerView2 = this.owner;
                try {
                    mediaPickerView2.audioRecorder.discardRecording();
                } catch (Throwable th2) {
                    PickerUtils.wrapFailure(th2);
                }
                break;
        }
    }
}
