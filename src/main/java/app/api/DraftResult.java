package app.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A voice note the backend turned into a knot draft: its id, the transcript, the model's answer
 * (parsed_response / raw_response), the draft as normalized, and the quota after it.
 */
public final class DraftResult {
    public final String id;
    public final JSONObject draft;
    public final RecordingInfo recordingInfo;
    public final String transcript;
    public final JSONObject parsedJson;
    public final Object normalizedDraft;

    public DraftResult(String id, JSONObject draft, RecordingInfo recordingInfo, String transcript, JSONObject parsedJson, Object normalizedDraft) {
        this.id = id;
        this.draft = draft;
        this.recordingInfo = recordingInfo;
        this.transcript = transcript;
        this.parsedJson = parsedJson;
        this.normalizedDraft = normalizedDraft;
    }

    public static DraftResult parse(JSONObject data) throws JSONException {
        JSONObject draft = data.getJSONObject("draft");
        return new DraftResult(data.optString("id"), draft, RecordingInfo.parse(data.getJSONObject("quota")), data.optString("transcript"),
                data.optJSONObject("model_response"), data.has("normalized_draft") ? data.get("normalized_draft") : draft);
    }
}
