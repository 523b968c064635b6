package app.timetable

import app.glance.support.yearStartDate

/** One timetable week: the year and its week number, week 1 being the week that holds January 1. */
data class WeekCursor(@JvmField val year: Int, @JvmField val week: Int) {
    /** The week's first day, "yyyy-MM-dd". */
    fun startDate(): String = DateUtils.addDays((week - 1) * 7, yearStartDate(year))

    fun weekTitle(): String = startDate()
}
