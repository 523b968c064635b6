package app.week

import app.oaid.buildScheduleEvents
import app.timetable.Knot
import app.timetable.KnotOccurrenceView
import app.timetable.WeekCard

/** The home week's cards: the occurrences and the check-ins between start and end, in day and time order. */
object WeekBuilder {
    @JvmStatic
    fun build(start: String, end: String, occurrences: ArrayList<KnotOccurrenceView>, checkins: ArrayList<Knot>): List<WeekCard> =
        buildScheduleEvents(start, end, occurrences, checkins)
}
