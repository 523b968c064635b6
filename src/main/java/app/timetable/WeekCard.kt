package app.timetable

/**
 * One card of the home week: an occurrence (or one day of a check-in) of a knot in day column
 * dayNum (1 = the week's first day), from startHour for duration hours. event is the occurrence
 * key ("yyyy-MM-ddTHH:mm").
 */
data class WeekCard(
    @JvmField val taskId: String,
    @JvmField val knot: Knot,
    @JvmField val event: String,
    @JvmField val location: String?,
    @JvmField val date: String,
    @JvmField val timeStart: String?,
    @JvmField val timeEnd: String?,
    @JvmField val repeatRule: Boolean,
    @JvmField val dayNum: Int,
    @JvmField val startHour: Double,
    @JvmField val duration: Double,
) {
    // The names the readers use.
    val id get() = taskId
    val summary get() = knot
    @JvmField val occurrenceKey = event
    val occurrenceDate get() = date
    val startTime get() = timeStart
    val endTime get() = timeEnd

    fun withKnot(knot: Knot) = copy(knot = knot)

    companion object {
        /** The card showing a newer copy of its knot. */
        @JvmStatic
        fun withKnot(card: WeekCard, knot: Knot) = card.copy(knot = knot)
    }
}
