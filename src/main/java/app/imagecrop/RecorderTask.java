/*
 * Background and timer work for the picker controller, selected by mode. Mode 0 stops the voice
 * recorder and appends the recording to the repository as one audio item, passing the token as a
 * Double. It discards the recording if that fails, deletes the temporary file whenever a uri was
 * obtained, and posts ResultHandler mode 2 with the outcome. Any other mode clears the playing id
 * after playback, but only while the controller is open and its revision still equals the token.
 */
package app.imagecrop;

import app.account.AttachmentImportInput;
import app.core.Result;
import app.picker.PickerUtils;
import app.picker2.RecordingResult;
import app.picker2.VoiceRecorder;

public final class RecorderTask implements Runnable {
    public final int mode;
    public final MediaPickerView controller;
    public final int token;

    public RecorderTask(MediaPickerView controller, int token, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.token = token;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                {
                    MediaPickerView controller = this.controller;
                    VoiceRecorder recorder = controller.audioRecorder;
                    int token = this.token;
                    // The uri starts empty, so if stopRecording throws, the temp-file cleanup
                    // below is skipped.
                    String uri = "";
                    Object result;
                    try {
                        RecordingResult recording = recorder.stopRecording();
                        uri = recording.uri;
                        result = controller.repository.appendItems(PickerUtils.toSingletonList(new AttachmentImportInput(uri, "audio", "recorder", recording.fileName, "audio/mp4", Double.valueOf(token), 416)));
                    } catch (Throwable e) {
                        result = PickerUtils.wrapFailure(e);
                    }
                    // The recording is discarded only when stopping or importing failed, which
                    // keeps a successfully imported recording.
                    if (Result.exceptionOrNull(result) != null) {
                        try {
                            recorder.discardRecording();
                        } catch (Throwable e) {
                            // A cleanup failure is wrapped and ignored so that the original result
                            // is still posted.
                            PickerUtils.wrapFailure(e);
                        }
                    }
                    // Once a uri is known the temp file is deleted whether the import succeeded or
                    // failed.
                    if (uri.length() > 0) {
                        try {
                            recorder.deleteTempFile(uri);
                        } catch (Throwable e) {
                            PickerUtils.wrapFailure(e);
                        }
                    }
                    // ResultHandler mode 2 clears loading and either reloads and dismisses the
                    // sheet or shows a save-failure alert.
                    controller.mainHandler.post(new ResultHandler(controller, result, 2));
                    return;
                }
            default:
                {
                    MediaPickerView controller = this.controller;
                    if (!controller.closed) {
                        int revision = controller.revision;
                        // only clear playback if nothing newer has started since
                        if (this.token == revision) {
                            controller.playingId = null;
                            controller.refreshItems();
                        }
                    }
                    return;
                }
        }
    }
}
