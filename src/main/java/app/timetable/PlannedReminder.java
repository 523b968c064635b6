/*
 * Immutable value of nine fields for one reminder: identifying strings, a date string, a long at,
 * title, content, a sound flag and zone. toJsonArrayString writes the fields as a positional JSON
 * array, and toJson writes them as a JSONObject keyed by field name. equals, hashCode and toString
 * cover all nine fields. PlannedReminderComparator orders instances by at.
 */
package app.timetable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.collect.IndexUtils;
import app.util.Intrinsics;

public final class PlannedReminder {

    public final String key;

    public final String knotUuid;

    public final String occurrenceKey;

    public final String date;

    /**
     * at is the only sort key used by PlannedReminderComparator.
     */
    public final long at;

    public final String title;

    public final String content;

    public final boolean sound;

    /**
     * zone is the only reference field not passed through the constructor's not-null check.
     */
    public final String zone;

    public PlannedReminder(String key, String knotUuid, String occurrenceKey, String date, long at, String title, String content, boolean sound, String zone) {

        Intrinsics.checkParameterNotNull("key", key);
        Intrinsics.checkParameterNotNull("knotUuid", knotUuid);
        Intrinsics.checkParameterNotNull("occurrenceKey", occurrenceKey);
        Intrinsics.checkParameterNotNull("date", date);
        Intrinsics.checkParameterNotNull("title", title);
        Intrinsics.checkParameterNotNull("content", content);
        this.key = key;
        this.knotUuid = knotUuid;
        this.occurrenceKey = occurrenceKey;
        this.date = date;
        this.at = at;
        this.title = title;
        this.content = content;
        this.sound = sound;
        this.zone = zone;

    }

    public final String toJsonArrayString() {

        // Position order is fixed: key, knotUuid, occurrenceKey, date, at, title, content, sound,
        // zone. A reader must index 0 through 8 in that order. at and sound are boxed to Long and
        // Boolean so they fit the list.
        String arr = new JSONArray(IndexUtils.listOf(new Object[]{key, knotUuid, occurrenceKey, date, Long.valueOf(at), title, content, Boolean.valueOf(sound), zone})).toString();
        Intrinsics.checkExpressionNotNull("toString(...)", arr);
        return arr;

    }

    public final JSONObject toJson() throws JSONException {

        // Keys equal the field names. org.json's put removes the key when the value is null, so a
        // null zone leaves no "zone" entry.
        JSONObject put = new JSONObject().put("key", key).put("knotUuid", knotUuid).put("occurrenceKey", occurrenceKey).put("date", date).put("at", at).put("title", title).put("content", content).put("sound", sound).put("zone", zone);
        return put;

    }

    @Override
    public final boolean equals(Object object) {

        if (this == object) return true;
        if (!(object instanceof PlannedReminder)) return false;
        PlannedReminder other = (PlannedReminder) object;
        if (!Intrinsics.areEqual(key, other.key)) return false;
        if (!Intrinsics.areEqual(knotUuid, other.knotUuid)) return false;
        if (!Intrinsics.areEqual(occurrenceKey, other.occurrenceKey)) return false;
        if (!Intrinsics.areEqual(date, other.date)) return false;
        if (at != other.at) return false;
        if (!Intrinsics.areEqual(title, other.title)) return false;
        if (!Intrinsics.areEqual(content, other.content)) return false;
        if (sound != other.sound) return false;
        if (!Intrinsics.areEqual(zone, other.zone)) return false;
        return true;

    }

    @Override
    public final int hashCode() {

        // Same scheme as the other value classes: each field is folded in as result * 31 + hash,
        // in declaration order.
        int result = key.hashCode();
        result = result * 31 + knotUuid.hashCode();
        result = result * 31 + occurrenceKey.hashCode();
        result = result * 31 + date.hashCode();
        result = result * 31 + Long.hashCode(at);
        result = result * 31 + title.hashCode();
        result = result * 31 + content.hashCode();
        result = result * 31 + Boolean.hashCode(sound);
        result = result * 31 + zone.hashCode();
        return result;

    }

    @Override
    public final String toString() {

        return "PlannedReminder(key=" + key + ", knotUuid=" + knotUuid + ", occurrenceKey=" + occurrenceKey + ", date=" + date + ", at=" + at + ", title=" + title + ", content=" + content + ", sound=" + sound + ", zone=" + zone + ")";

    }

}
