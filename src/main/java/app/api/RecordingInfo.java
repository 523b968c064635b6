package app.api;

import org.json.JSONObject;

/** The account's voice-note quota: whether voice notes are offered, and the period's limit, use and rest. */
public final class RecordingInfo {
    public final boolean enabled;
    public final int limit;
    public final int used;
    public final int remaining;
    public final boolean vip;

    public RecordingInfo(boolean enabled, int limit, int used, int remaining, boolean vip) {
        this.enabled = enabled;
        this.limit = limit;
        this.used = used;
        this.remaining = remaining;
        this.vip = vip;
    }

    /** The quota as the backend sends it (/api/v2/voice/quota, and with each draft). */
    public static RecordingInfo parse(JSONObject quota) {
        return new RecordingInfo(quota.optBoolean("enabled", true), quota.optInt("limit"), quota.optInt("used"),
                quota.optInt("remaining"), quota.optBoolean("vip"));
    }
}
