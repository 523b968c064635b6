package app.api;

import app.sync.SyncState;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

/** The backend client as the invite and voice code names it. */
public class InviteApi extends ApiClient {
    public InviteApi(String baseUrl, String prefix, SyncState session) {
        super(baseUrl, prefix, session);
    }

    /** Sends a voice note of durationSeconds (with the page's prompt) and returns the knot draft made from it. */
    public static DraftResult upload(InviteApi api, String fileName, byte[] audio, int durationSeconds, String prompt, String token) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("duration_seconds", String.valueOf(durationSeconds));
        if (prompt != null) fields.put("prompt", prompt);
        try {
            return DraftResult.parse(unwrap(api.upload("/api/v2/voice/draft", fileName, audio, "audio/mp4", fields, token)));
        } catch (JSONException e) {
            throw new HttpException("语音草稿无效", 200, null);
        }
    }
}
