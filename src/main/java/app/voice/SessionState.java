/*
 * Mutable state of one voice session, handed by the controller to its panel: the phase, recording
 * and upload objects, response JSON, draft result and elapsed seconds.
 */
package app.voice;

import app.api.DraftResult;
import app.api.RecordingInfo;

import app.picker2.RecordingResult;

import org.json.JSONObject;

public final class SessionState {
    public boolean canRecord;
    public RecordPhase status;
    public JSONObject draftJson;
    public int retries;
    public RecordingInfo recordingInfo;
    public JSONObject responseJson;
    public DraftResult result;
    public RecordingResult uploadTask;
    public boolean autoStart;
    /** Whole seconds recorded so far (0 to 30). */
    public int progress;

    /**
     * Busy means UPLOADING or CONFIRMING; a null status or any other phase is not busy.
     */
    public final boolean isBusy() {
        RecordPhase status = this.status;
        if (status == RecordPhase.UPLOADING || status == RecordPhase.CONFIRMING) {
            return true;
        }
        return false;
    }
}
