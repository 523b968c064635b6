package app.timetable;

import app.codec.CheckinCodec;
import app.core.Pair2;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The check-in form's draft: a live check-in ("live") or a record entered afterwards ("manual").
 * With source set it edits that saved record. Manual times start as the hour before the draft was
 * made, in the device's zone.
 */
public final class ActivityDraft {
    public String mode;
    public String categoryId = "";
    public String title = "";
    public String note = "";
    public JSONObject location = new JSONObject();
    public String startDate;
    public String startTime;
    public String endDate;
    public String endTime;
    public String timezone = TimeZone.getDefault().getID();
    public boolean saved;
    /** The uuid of the saved record being edited, or null for a new one. */
    public String source;

    public ActivityDraft(long now, String source) {
        this.source = source;
        this.mode = source == null ? "live" : "manual";
        Pair2 start = DateUtils.localDateMinuteOf(now - 3600000L, timezone);
        Pair2 end = DateUtils.localDateMinuteOf(now, timezone);
        startDate = (String) start.first;
        startTime = DateUtils.formatMinuteOfDay((Integer) start.second);
        endDate = (String) end.first;
        endTime = DateUtils.formatMinuteOfDay((Integer) end.second);
    }

    /** Takes the category; a title that is empty or still the old category's name follows it. */
    public void changeCategory(String id) {
        if (title.isEmpty() || (!categoryId.isEmpty() && title.equals(CheckinCodec.categoryOf(categoryId).name))) {
            title = CheckinCodec.categoryOf(id).name;
        }
        categoryId = id;
    }

    /** The place the check-in records (a city or a spot was given), or null. */
    public JSONObject getSavedRecord() {
        return location.optString("city").isEmpty() && location.optString("location").isEmpty() ? null : location;
    }

    /** The fields every request sends: title, category, note and the place. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("title", title).put("categoryId", categoryId).put("note", note)
                .put("place", new JSONObject(location.toString()));
    }
}
