package app.timetable;

import app.api.RecordingInfo;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Week days of a voice draft's weekly rule (Monday 1 to Sunday 7) and the voice quota's message. */
public final class ScheduleCatalog {
    public static final List<Integer> WEEK_DAYS = List.of(1, 2, 3, 4, 5, 6, 7);

    /** The day of date (today when date isn't a valid YYYY-MM-DD). */
    public static int dayOfWeek(String date, LocalDate today) {
        return TimetableShareKt.isValidYear(date) ? DateUtils.weekdayOf(date) : today.getDayOfWeek().getValue();
    }

    /** The rule's valid days, sorted, or the draft date's day when it names none. */
    public static List<Integer> weekDays(JSONObject rule, String date, LocalDate today) {
        List<Integer> days = new ArrayList<>();
        JSONArray list = rule == null ? null : rule.optJSONArray("days");
        for (int i = 0; list != null && i < list.length(); i++) {
            int day = list.optInt(i);
            if (WEEK_DAYS.contains(day) && !days.contains(day)) days.add(day);
        }
        if (days.isEmpty()) days.add(dayOfWeek(date, today));
        days.sort(null);
        return days;
    }

    /** Why no voice note can be recorded now, or null when the quota gives no reason. */
    public static String quotaMessage(RecordingInfo info) {
        if (info.remaining > 0 || info.limit <= 0) return null;
        return "本期 " + info.limit + " 次语音额度已用完" + (info.vip ? "，将在下个周期自动恢复。" : "，开通会员可获得更多次数。");
    }
}
