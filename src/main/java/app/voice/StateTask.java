/*
 * Applies the result of a background step to the recording controller on the handler thread,
 * branching on kind. Kind 0 follows the privacy acknowledgement write: on success, while still
 * active, it asks the uploader for audio permission; in every other case it clears the paused and
 * active flags. Kind 1 follows the start of recording: on success it records the start time and
 * then either schedules the auto stop or resets the session to RECORDING. On failure it shows an
 * error. Other kinds store the fetched RecordingInfo or show an error, then refresh the panel.
 */
package app.voice;

import kotlin.Result.Failure;
import B2.f_2;
import app.api.RecordingInfo;
import app.collect.TaggedLambda;
import app.main.ValueSaver;
import app.state.AttributionStore;
import org.json.JSONObject;

public final class StateTask implements Runnable {
    public final int kind;
    public final RecordingController presenter;
    public final Object result;

    public StateTask(int i, Object obj, RecordingController presenter) {
        this.kind = i;
        this.presenter = presenter;
        this.result = obj;
    }

    @Override
    public final void run() {
        final int i = this.kind;
        final RecordingController presenter = this.presenter;
        final Object obj = this.result;

        switch (i) {
            case 0: {
                if (!presenter.isActive()) {
                    presenter.paused = false;
                    presenter.active = false;
                    return;
                }
                // Here the failure is detected by type; this branch never needs the exception
                // itself.
                if (obj instanceof Failure) {
                    presenter.paused = false;
                    presenter.active = false;
                } else if (presenter.isActive()) {
                    presenter.uploader.requestAudioPermission(new TaggedLambda(16, presenter));
                } else {
                    presenter.paused = false;
                    presenter.active = false;
                }
                break;
            }
            case 1: {
                presenter.paused = false;

                if (!presenter.isActive()) {
                    // Recording may already have started, so VoiceTask kind 5 discards it on the
                    // audio worker.
                    presenter.audioWorker.execute(new VoiceTask(presenter, 5));
                    return;
                }

                Throwable exception = f_2.a(obj);
                String errorMessage;

                if (exception == null) {
                    presenter.needsScheduling = true;
                    // The clock returns a boxed Number, unboxed here to a long.
                    presenter.startTime = ((Number) presenter.clock.c()).longValue();

                    if (!presenter.active) {
                        // When active was cleared while recording was starting, the auto stop is
                        // scheduled instead of entering RECORDING.
                        presenter.scheduleAutoStop();
                    } else {
                        SessionState state = presenter.state;
                        // Leftovers from an earlier take are cleared so no stale draft, upload or
                        // error response shows during the new recording.
                        state.retries = 0;
                        state.uploadTask = null;
                        state.result = null;
                        state.draftJson = null;
                        state.responseJson = null;
                        state.status = RecordPhase.RECORDING;

                        JSONObject analytics = new JSONObject();
                        ValueSaver analyticsSink = presenter.resultSink;
                        analyticsSink.invoke("voice_capture_recording_started", analytics);

                        presenter.dialogPanel.registerService();
                        // timeoutTask first runs 250 ms after recording starts.
                        presenter.handler.postDelayed(presenter.timeoutTask, 250L);
                    }
                } else {
                    presenter.needsScheduling = false;
                    errorMessage = AttributionStore.resolveNext(exception);
                    RecordingController.showError(presenter, "无法开始录音", errorMessage, null, 28);
                }
                break;
            }
            default: {
                if (presenter.isActive()) {
                    SessionState state = presenter.state;
                    Throwable exception = f_2.a(obj);

                    if (exception == null) {
                        // On success the result is the RecordingInfo parsed by VoiceTask kind 0.
                        state.recordingInfo = (RecordingInfo) obj;
                    } else {
                        String errorMessage = AttributionStore.resolveNext(exception);
                        RecordingController.showError(presenter, "无法获取权益", errorMessage, null, 28);
                    }

                    // canRecord is cleared after both success and failure, before the panel
                    // refresh.
                    state.canRecord = false;
                    presenter.dialogPanel.registerService();
                }
                break;
            }
        }
    }
}
