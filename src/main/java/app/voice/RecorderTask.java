/*
 * Runs recorder cleanup for the recording controller, branching on kind. Every recorder call sits
 * in its own try block, so an error is passed to a_2.n and the next step still runs. Kind 0 stops
 * playback, then deletes the given recording's file or discards the recorder's current recording
 * when none is given, and finally posts VoiceTask kind 1 to the handler to reset the session to
 * IDLE. Kinds 1 and 2 only delete the recording's file. Any other kind closes the recorder and
 * then deletes the file if a recording was given.
 */
package app.voice;

import app.picker.a_2;
import app.picker2.RecordingResult;
import app.picker2.VoiceRecorder;

public final class RecorderTask implements Runnable {
    public final int kind;
    public final RecordingController presenter;
    public final RecordingResult recording;

    public RecorderTask(RecordingController presenter, RecordingResult fileInfo, int i) {
        this.kind = i;
        this.presenter = presenter;
        this.recording = fileInfo;
    }

    @Override // java.lang.Runnable
    public final void run() {
        final int i = this.kind;
        final RecordingController presenter = this.presenter;
        final RecordingResult recordingResult = this.recording;

        switch (i) {
            case 0:
                try {
                    presenter.audioRecorder.stopPlayback();
                } catch (Throwable thr) {
                    a_2.n(thr);
                }

                try {
                    if (recordingResult != null) {
                        presenter.audioRecorder.deleteTempFile(recordingResult.uri);
                    } else {
                        // With no recording there is no uri to delete, so the recorder's current
                        // recording is discarded instead.
                        presenter.audioRecorder.discardRecording();
                    }
                } catch (Throwable thr) {
                    a_2.n(thr);
                }
                presenter.handler.post(new VoiceTask(presenter, 1));
                break;

            case 1:
                try {
                    // Kinds 1 and 2 read recording.uri without a null check, so they need a
                    // non-null recording; ResultTask kind 0 creates kind 2 only after checking
                    // that.
                    presenter.audioRecorder.deleteTempFile(recordingResult.uri);
                } catch (Throwable thr) {
                    a_2.n(thr);
                }
                break;

            case 2:
                try {
                    presenter.audioRecorder.deleteTempFile(recordingResult.uri);
                } catch (Throwable thr) {
                    a_2.n(thr);
                }
                break;

            default:
                VoiceRecorder voiceRecorder = presenter.audioRecorder;
                try {
                    voiceRecorder.close();
                } catch (Throwable thr) {
                    a_2.n(thr);
                }
                if (recordingResult != null) {
                    try {
                        voiceRecorder.deleteTempFile(recordingResult.uri);
                    } catch (Throwable thr) {
                        a_2.n(thr);
                    }
                }
                break;
        }
    }
}
