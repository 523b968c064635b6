package app.drafts;

import app.timetable.EventDraft;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The knot form's draft of a stored knot, from its item JSON (ItemJsonMapper.itemToJson): the
 * reverse of what the form saves (EditorAction kind 1), so title and detail become the text, the
 * recurrence end sits in timezone, a weekly week start in priority and a note's place name in title.
 */
public final class DraftFactory {
    private DraftFactory() {
    }

    public static EventDraft fromJson(JSONObject item) {
        String title = item.optString("title", "");
        String detail = item.isNull("detail") ? "" : item.optString("detail", "");
        JSONObject rule = item.optJSONObject("recurrence_rule");
        if (rule == null) rule = new JSONObject();
        List<Integer> days = new ArrayList<>();
        JSONArray dayArray = rule.optJSONArray("days");
        for (int i = 0; dayArray != null && i < dayArray.length(); i++) days.add(dayArray.optInt(i));
        List<JSONObject> attachments = new ArrayList<>();
        JSONArray attachmentArray = item.optJSONArray("attachments");
        for (int i = 0; attachmentArray != null && i < attachmentArray.length(); i++) attachments.add(attachmentArray.optJSONObject(i));
        JSONObject extra = item.optJSONObject("extra");
        EventDraft draft = new EventDraft(item.optString("uuid"), item.optString("type", "todo"), detail.isEmpty() ? title : title + "\n" + detail,
                item.optString("color"), item.optString("date", ""), text(item, "start_time"), text(item, "end_time"), rule.optString("type", "single"), days,
                text(rule, "until"), "note".equals(item.optString("type")) ? text(item, "location") : "", extra == null ? new JSONObject() : extra, attachments);
        draft.repeatInterval = Math.max(1, rule.optInt("interval", 1));
        if (!rule.isNull("weekStart") && rule.has("weekStart")) draft.priority = rule.optInt("weekStart");
        return draft;
    }

    private static String text(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key, "");
    }
}
