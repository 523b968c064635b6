package app.format;

import app.timetable.DateUtils;
import app.timetable.Knot;

import kotlin.jvm.functions.Function1;

/**
 * One line of a timetable import preview: the knot's title (cut to maxTitle characters), then its
 * date and start-end time, or "全天" for an all-day knot.
 */
public final class PreviewLineFormatter implements Function1<Knot, CharSequence> {
    public final int maxTitle;

    public PreviewLineFormatter(int maxTitle) {
        this.maxTitle = maxTitle;
    }

    @Override
    public CharSequence invoke(Knot knot) {
        String title = knot.title.length() > maxTitle ? knot.title.substring(0, maxTitle) + "…" : knot.title;
        String time = knot.allDay || knot.startMinute == null ? "全天"
                : DateUtils.formatMinuteOfDay(knot.startMinute) + (knot.endMinute == null ? "" : "-" + DateUtils.formatMinuteOfDay(knot.endMinute));
        return title + "\n" + knot.anchorDate + " " + time;
    }
}
