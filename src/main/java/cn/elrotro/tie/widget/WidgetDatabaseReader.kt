/*
 * Builds the home-screen widget's data by reading the app's local SQLite database read-only and
 * merging the results into a caller-supplied WidgetData. `read` opens the database and delegates
 * to `build`. `build` gathers the current Monday-to-Sunday week of occurrences, the check-ins, the
 * check-in streak, the pinned countdown and anniversary, and the calendar progress percentages.
 * All date strings use one non-lenient yyyy-MM-dd format. The format is held per thread because
 * SimpleDateFormat keeps mutable parsing state.
 */
package cn.elrotro.tie.widget

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.max
import org.json.JSONObject

object WidgetDatabaseReader {
    /**
     * Every parse and format call goes through this per-thread instance, so callers on different
     * threads never share one SimpleDateFormat.
     */
    private val dateFormat = ThreadLocal.withInitial { createDateFormat() }

    /**
     * One dated instance of a series, after any exception override has replaced the series' own
     * title, kind, status, priority, recurrence or colour.
     */
    data class Occurrence(
        val uuid: String,
        val occurrenceKey: String,
        val title: String,
        val kind: String,
        val status: String,
        val priority: Int,
        val recurrence: String,
        val color: String,
        val date: String,
        val startMinute: Int?,
        val endMinute: Int?,
        val allDay: Boolean,
    ) {
        /**
         * Under "counts_only" privacy the real title is replaced by a fixed label, so the returned
         * item never carries it.
         */
        fun item(privacy: String): WidgetItem {
            val safeTitle = when {
                privacy == "counts_only" -> "私人事项"
                title.isBlank() -> "未命名事项"
                else -> title
            }
            val time = when {
                allDay -> "全天"
                else -> minuteText(startMinute)
            }
            val completeable = kind == "todo" && json(recurrence).optString("type", "single") == "single"
            return WidgetItem(uuid, safeTitle, time, color, completeable)
        }
    }
    /**
     * One check-in row. Minutes are whole minutes derived from the stored duration in seconds, and
     * the name and emoji come from the category table unless the row supplies its own emoji.
     */
    data class Checkin(
        val date: String,
        val minutes: Int,
        val category: String,
        val categoryName: String,
        val emoji: String,
    )
    /**
     * Raw candidate for a countdown or anniversary. The UTC instants are nullable, and when both
     * are null the target falls back to the local date plus minute.
     */
    data class PinnedRow(
        val uuid: String,
        val title: String,
        val date: String,
        val minute: Int?,
        val startAt: Long?,
        val endAt: Long?,
    )
    /**
     * The sort value is the target instant in milliseconds, which `build` uses to pick the sooner
     * of the countdown and the anniversary when none is selected.
     */
    data class PinnedResult(
        val value: PinnedDate,
        val sortValue: Long,
    )
    /**
     * Elapsed share of the year, month, week (Monday-based) and day, each truncated to a whole
     * percent.
     */
    data class Sense(
        val year: Int,
        val yearPercent: Int,
        val monthPercent: Int,
        val weekPercent: Int,
        val dayPercent: Int,
    )

    /**
     * A missing file, a failed open and any exception while building all return the runtime data
     * with an unavailable headline instead of throwing.
     */
    fun read(context: Context, runtime: WidgetData): WidgetData {
        val databaseFile = context.getDatabasePath("knot.db")
        if (!databaseFile.isFile) return runtime.copy(headline = "数据暂不可用")
        val database = try {
            SQLiteDatabase.openDatabase(
                databaseFile.absolutePath,
                null,
                SQLiteDatabase.OPEN_READONLY,
            )
        } catch (_: Exception) {
            return runtime.copy(headline = "数据暂不可用")
        }
        return try {
            build(database, runtime)
        } catch (_: Exception) {
            // On a build failure the list fields are also emptied, so no stale items from the
            // runtime data are shown under the error headline.
            runtime.copy(headline = "数据暂不可用", nextItems = emptyList(), todos = emptyList(), week = emptyList())
        } finally {
            // Closed in `finally` on both the success and the failure path. The early returns
            // above happen before any database was opened.
            database.close()
        }
    }

    private fun build(database: SQLiteDatabase, placeholder: WidgetData): WidgetData {
        val now = Calendar.getInstance()
        val today = format(now.time)
        // Moves back to Monday: on Wednesday (DAY_OF_WEEK 4) mondayIndex is 2, so 1 - (2 + 1) = -2
        // days.
        val weekStartCalendar = (now.clone() as Calendar).apply { add(Calendar.DATE, 1 - (get(Calendar.DAY_OF_WEEK).mondayIndex + 1)) }
        val weekStart = format(weekStartCalendar.time)
        val weekEnd = (weekStartCalendar.clone() as Calendar).apply { add(Calendar.DATE, 6) }.let { format(it.time) }
        val nowMinute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
        val occurrences = readOccurrences(database, weekStart, weekEnd)

        // Check-ins and cancelled items are excluded. Items with no start minute sort first as -1,
        // and ties are broken by uuid, which gives a stable order.
        val todayOccurrences = occurrences.filter { it.date == today && it.kind != "checkin" && it.status != "cancelled" }
            .sortedWith(compareBy<Occurrence>({ it.startMinute ?: -1 }, { it.uuid }))
        // Keeps all-day items and anything not yet over. The end minute is used, then the start
        // minute, and an item with neither is treated as ending at 1440, so it always stays.
        val schedule = todayOccurrences
            .filter { it.allDay || (it.endMinute ?: it.startMinute ?: 24 * 60) >= nowMinute }
            .take(6).map { it.item(placeholder.privacy) }
        val todos = todayOccurrences.filter { it.kind == "todo" && it.status != "completed" }
            .sortedByDescending { it.priority }.take(8).map { it.item(placeholder.privacy) }
        val completed = todayOccurrences.count { it.status == "completed" }
        val pendingTodoCount = scalarInt(
            database,
            "SELECT COUNT(*) FROM tb_knot WHERE kind='todo' AND anchor_date=? AND deleted_at IS NULL",
            arrayOf(today),
        )
        val totalForPercent = max(todayOccurrences.size, completed + max(0, pendingTodoCount - completed))

        // The query returns check-ins whose span overlaps the week. This filter then drops those
        // anchored before Monday, so each check-in's minutes count only on its anchor date.
        val checkins = readCheckins(database, weekStart, today).filter { it.date >= weekStart }
        // Offsets 0 to 6 from Monday line up with the labels Monday to Sunday.
        val weekDays = (0..6).map { offset ->
            val calendar = (weekStartCalendar.clone() as Calendar).apply { add(Calendar.DATE, offset) }
            val date = format(calendar.time)
            val dayItems = occurrences.filter { it.date == date && it.kind != "checkin" && it.status != "cancelled" }
            WeekDay(
                label = listOf("一", "二", "三", "四", "五", "六", "日")[offset],
                total = dayItems.size,
                completed = dayItems.count { it.status == "completed" },
                minutes = checkins.filter { it.date == date }.sumOf { it.minutes },
                today = date == today,
            )
        }
        val todayCheckins = checkins.filter { it.date == today }
        val todayMinutes = todayCheckins.sumOf { it.minutes }
        val weekCheckinTotal = checkins.sumOf { it.minutes }
        val streak = streakDays(database, today)
        val categorySummary = checkins.groupBy { it.category }
            .mapValues { (_, values) -> values.sumOf { it.minutes } }
        val bestCategory = categorySummary.maxByOrNull { it.value }
        // The top category's name and emoji are taken from its first check-in in query order.
        val bestCheckin = bestCategory?.let { (category, _) -> checkins.firstOrNull { it.category == category } }

        val countdown = pinned(database, "countdown", today, placeholder.selectedCountdownUuid)
        val anniversary = pinned(database, "anniversary", today, placeholder.selectedAnniversaryUuid)
        // An explicitly selected countdown wins, then a selected anniversary. Otherwise the one
        // with the earlier target instant is used, and a side that found no rows is skipped.
        val pinned = when {
            placeholder.selectedCountdownUuid != null -> countdown
            placeholder.selectedAnniversaryUuid != null -> anniversary
            else -> listOfNotNull(countdown, anniversary).minByOrNull { it.sortValue }
        }
        val sense = timeSense(now)
        // The active title is forwarded only when the placeholder enables showing the active
        // check-in.
        val activeTitle = placeholder.activeTitle.takeIf { placeholder.showActiveCheckin }
        val taskSubtitle = when {
            activeTitle != null -> "正在$activeTitle"
            schedule.firstOrNull() != null -> schedule.first().title
            else -> "今天没有安排"
        }

        // The weekday list is indexed by DAY_OF_WEEK - 1 because Calendar numbers Sunday as 1.
        return placeholder.copy(
            weekday = listOf(
                "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六",
            )[now.get(Calendar.DAY_OF_WEEK) - 1],
            headline = taskSubtitle,
            todoCount = todayOccurrences.count { it.status != "completed" },
            completedCount = completed,
            progress = if (totalForPercent > 0) (completed.toDouble() / totalForPercent * 100).toInt().coerceIn(0, 100) else 0,
            nextItems = if (placeholder.showNextItems && placeholder.privacy != "counts_only") schedule else emptyList(),
            todos = if (placeholder.privacy == "counts_only") emptyList() else todos,
            week = weekDays,
            activeTitle = activeTitle,
            todayMinutes = todayMinutes,
            weekMinutes = weekCheckinTotal,
            streakDays = streak,
            topCategory = bestCheckin?.categoryName ?: "尚无记录",
            topEmoji = bestCheckin?.emoji ?: "○",
            topMinutes = bestCategory?.value ?: 0,
            countdown = countdown?.value,
            anniversary = anniversary?.value,
            importantDate = pinned?.value,
            year = sense.year,
            yearPercent = sense.yearPercent,
            monthPercent = sense.monthPercent,
            weekPercent = sense.weekPercent,
            dayPercent = sense.dayPercent,
        )
    }

    /**
     * When a series has several cached rows for the same occurrence key, only the one with the
     * latest built_at is used. Rows are ordered by date, start minute and row id.
     */
    private fun readOccurrences(database: SQLiteDatabase, start: String, end: String): List<Occurrence> =
        database.rawQuery(
            """
SELECT k.uuid,k.title,k.kind,k.status,k.priority,k.recurrence_json,k.color,
  c.occurrence_key,c.local_date,c.start_minute,c.end_minute,c.all_day,
  e.exception_type,e.override_payload_json
FROM tb_occurrence_cache c JOIN tb_knot k ON k.uuid=c.series_uuid
LEFT JOIN tb_occurrence_exception e ON e.uuid=c.exception_uuid AND e.deleted_at IS NULL
WHERE c.local_date BETWEEN ? AND ? AND k.deleted_at IS NULL
  AND c.built_at=(SELECT MAX(c2.built_at) FROM tb_occurrence_cache c2
    WHERE c2.series_uuid=c.series_uuid AND c2.occurrence_key=c.occurrence_key)
ORDER BY c.local_date,c.start_minute,c.id
            """.trimIndent(),
            arrayOf(start, end),
        ).use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    val exceptionType = cursor.string("exception_type")
                    // Occurrences whose exception marks them cancelled or orphaned are skipped
                    // entirely.
                    if (exceptionType == "cancelled" || exceptionType == "orphaned") continue
                    // When no exception row is joined, the payload reads as "", which `json` turns
                    // into an empty object, so every field falls back to the series column.
                    val override = json(cursor.string("override_payload_json"))
                    add(
                        Occurrence(
                            uuid = cursor.string("uuid"),
                            occurrenceKey = cursor.string("occurrence_key"),
                            title = override.optString("title", cursor.string("title")),
                            kind = override.optString("kind", cursor.string("kind")),
                            status = override.optString("status", cursor.string("status")),
                            priority = if (override.has("priority")) override.optInt("priority") else cursor.int("priority"),
                            recurrence = override.optJSONObject("recurrence")?.toString()
                                ?: cursor.string("recurrence_json"),
                            color = override.optString("color", cursor.string("color")),
                            date = cursor.string("local_date"),
                            startMinute = cursor.nullableInt("start_minute"),
                            endMinute = cursor.nullableInt("end_minute"),
                            allDay = cursor.int("all_day") != 0,
                        )
                    )
                }
            }
        }

    /**
     * The arguments are swapped on purpose: a row matches when it starts on or before `end` and
     * ends (end_date, or anchor_date when that is null) on or after `start`.
     */
    private fun readCheckins(database: SQLiteDatabase, start: String, end: String): List<Checkin> =
        database.rawQuery(
            "SELECT anchor_date,category,extra_json FROM tb_knot WHERE kind='checkin' AND deleted_at IS NULL AND status!='cancelled' AND anchor_date<=? AND COALESCE(end_date,anchor_date)>=?",
            arrayOf(end, start),
        ).use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    val data = json(cursor.string("extra_json"))
                    val category = cursor.string("category")
                    add(
                        Checkin(
                            date = cursor.string("anchor_date"),
                            minutes = max(0, (data.optDouble("duration_seconds", 0.0) / 60).toInt()),
                            category = category,
                            categoryName = categoryName(category),
                            emoji = data.optString("emoji", categoryEmoji(category)),
                        )
                    )
                }
            }
        }

    private fun pinned(
        database: SQLiteDatabase,
        kind: String,
        today: String,
        selected: String?,
    ): PinnedResult? {
        // Every non-deleted, non-cancelled row of this kind is read, ordered by anchor date, so
        // the first candidate is the earliest dated.
        val candidates = database.rawQuery(
            "SELECT uuid,title,anchor_date,start_minute,start_at_utc,end_at_utc FROM tb_knot " +
                "WHERE kind=? AND deleted_at IS NULL AND status!='cancelled' ORDER BY anchor_date",
            arrayOf(kind),
        ).use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    add(
                        PinnedRow(
                            cursor.string("uuid"), cursor.string("title"),
                            cursor.string("anchor_date"), cursor.nullableInt("start_minute"),
                            cursor.nullableLong("start_at_utc"), cursor.nullableLong("end_at_utc"),
                        )
                    )
                }
            }
        }
        if (candidates.isEmpty()) return null
        val now = System.currentTimeMillis()
        // A selected uuid that is still present wins. Otherwise the nearest target is chosen,
        // where countdowns must not be past yet and anniversaries always qualify. If nothing
        // qualifies, the earliest-dated row is used.
        val chosen = selected?.let { uuid -> candidates.firstOrNull { it.uuid == uuid } }
            ?: candidates
                .filter { kind == "anniversary" || target(kind, now, it) >= now }
                .minByOrNull { target(kind, now, it) }
            ?: candidates.first()
        val targetMs = target(kind, now, chosen)
        val days = if (kind == "anniversary") {
            // For anniversaries the count is days elapsed since the original date, clamped at zero
            // for future dates.
            daysBetween(chosen.date, today).coerceAtLeast(0)
        } else {
            // Rounds up, so 1.2 days left shows as 2. Half a day past gives ceil(-0.5) = 0, which
            // still reads as "0 days left".
            kotlin.math.ceil((targetMs - now) / 86_400_000.0).toInt()
        }
        val description = if (kind == "anniversary") "已相伴 $days 天"
        else if (days < 0) "已过去 ${-days} 天" else "还有 $days 天"
        return PinnedResult(
            PinnedDate(kind, chosen.title.ifBlank { "未命名" }, days, description),
            targetMs,
        )
    }

    /**
     * Anniversaries aim at their next yearly recurrence. Countdowns prefer the end instant, then
     * the start instant, then local midnight plus the start minute.
     */
    private fun target(kind: String, now: Long, row: PinnedRow): Long = when (kind) {
        "anniversary" -> nextAnniversary(row.date, now)
        else -> row.endAt ?: row.startAt ?: localEpoch(row.date, row.minute)
    }

    /**
     * Counts consecutive check-in days going back from today. If there is no check-in today yet,
     * counting starts from yesterday, so an unbroken run is not reset until the day is over.
     */
    private fun streakDays(database: SQLiteDatabase, today: String): Int {
        val dates = mutableSetOf<String>()
        database.rawQuery(
            "SELECT DISTINCT anchor_date FROM tb_knot WHERE kind='checkin' AND deleted_at IS NULL AND status!='cancelled'",
            null,
        ).use { while (it.moveToNext()) dates += it.getString(0) }
        val cursor = parse(today)
        val anchored = if (today in dates) today else {
            cursor.add(Calendar.DATE, -1)
            format(cursor.time)
        }
        val calendar = parse(anchored)
        var count = 0
        // Capped at 366 steps, so the result never exceeds 366.
        repeat(366) {
            if (format(calendar.time) !in dates) return count
            count++
            calendar.add(Calendar.DATE, -1)
        }
        return count
    }

    private fun daysBetween(start: String, end: String): Int =
        ((parse(end).timeInMillis - parse(start).timeInMillis) / 86_400_000L).toInt()

    private fun localEpoch(date: String, minute: Int?): Long =
        parse(date).apply { add(Calendar.MINUTE, minute ?: 0) }.timeInMillis

    /**
     * Returns this year's occurrence if it falls on or after local midnight today, so today's
     * anniversary still counts as upcoming. Otherwise it returns next year's.
     */
    private fun nextAnniversary(date: String, now: Long): Long {
        val anniversary = parse(date)
        val nowCalendar = Calendar.getInstance().apply { timeInMillis = now }
        val thisYear = candidateAnniversary(anniversary, nowCalendar[Calendar.YEAR])
        return if (thisYear >= parse(format(nowCalendar.time)).timeInMillis) thisYear
        else candidateAnniversary(anniversary, nowCalendar[Calendar.YEAR] + 1)
    }

    private fun candidateAnniversary(anniversary: Calendar, year: Int): Long =
        Calendar.getInstance().apply {
            // clear() zeroes the time fields so the result is local midnight. The day is set to 1
            // before reading the month's length, and the original day is clamped to it, so Feb 29
            // becomes Feb 28 in a non-leap year.
            clear(); set(Calendar.YEAR, year); set(Calendar.MONTH, anniversary[Calendar.MONTH])
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.DAY_OF_MONTH, anniversary[Calendar.DAY_OF_MONTH].coerceAtMost(getActualMaximum(Calendar.DAY_OF_MONTH)))
        }.timeInMillis

    private fun timeSense(now: Calendar): Sense {
        val year = now[Calendar.YEAR]
        val yearDay = now[Calendar.DAY_OF_YEAR]
        val yearLength = now.getActualMaximum(Calendar.DAY_OF_YEAR)
        // Fraction of the day elapsed by minutes: 12:00 gives 720 / 1440 = 0.5.
        val dayFraction = (now[Calendar.HOUR_OF_DAY] * 60 + now[Calendar.MINUTE]) / 1440.0
        val month = ((now[Calendar.DAY_OF_MONTH] - 1 + dayFraction) / now.getActualMaximum(Calendar.DAY_OF_MONTH))
        // A Wednesday at noon gives (2 + 0.5) / 7, which is about 0.357 and is stored as 35%.
        val week = ((now[Calendar.DAY_OF_WEEK].mondayIndex + dayFraction) / 7)
        return Sense(
            year,
            (((yearDay - 1 + dayFraction) / yearLength) * 100).toInt(),
            (month * 100).toInt(),
            (week * 100).toInt(),
            (dayFraction * 100).toInt(),
        )
    }

    private fun scalarInt(database: SQLiteDatabase, sql: String, args: Array<String>): Int =
        database.rawQuery(sql, args).use { if (it.moveToFirst()) it.getInt(0) else 0 }

    /**
     * Any text that is not a JSON object, including "", becomes an empty object, so callers always
     * get their opt* defaults.
     */
    private fun json(text: String): JSONObject = try { JSONObject(text) } catch (_: Exception) { JSONObject() }
    private fun categoryName(value: String) = mapOf("study" to "学习", "running" to "跑步", "fitness" to "健身", "swimming" to "游泳", "hiking" to "徒步", "cycling" to "骑行", "reading" to "阅读", "focus" to "专注")[value] ?: "其他"
    private fun categoryEmoji(value: String) = mapOf("study" to "📚", "running" to "🏃", "fitness" to "🏋️", "swimming" to "🏊", "hiking" to "🥾", "cycling" to "🚴", "reading" to "📖", "focus" to "🎯")[value] ?: "✨"
    /**
     * Minute-of-day as HH:mm: 545 becomes "09:05". Locale.US keeps the digits ASCII.
     */
    private fun minuteText(value: Int?) = if (value == null) "--:--" else "%02d:%02d".format(Locale.US, value / 60, value % 60)
    /**
     * Non-lenient parsing throws on a malformed or out-of-range date. In `build` that surfaces as
     * the unavailable headline through `read`.
     */
    private fun parse(value: String) = Calendar.getInstance().apply { time = dateFormat.get().parse(value)!! }
    private fun format(value: Date): String = dateFormat.get().format(value)
    private fun createDateFormat(): SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }
    // Days since Monday for a Calendar.DAY_OF_WEEK value (Monday = 0, Sunday = 6).
    private val Int.mondayIndex: Int get() = (this + 5) % 7
    private fun Cursor.index(name: String) = getColumnIndexOrThrow(name)
    /**
     * A NULL text column reads as "", which makes JSON columns fall back to empty objects.
     */
    private fun Cursor.string(name: String) = if (isNull(index(name))) "" else getString(index(name))
    /**
     * A NULL integer reads as 0, for example priority or all_day.
     */
    private fun Cursor.int(name: String) = if (isNull(index(name))) 0 else getInt(index(name))
    private fun Cursor.nullableInt(name: String) = if (isNull(index(name))) null else getInt(index(name))
    private fun Cursor.nullableLong(name: String) = if (isNull(index(name))) null else getLong(index(name))
}
