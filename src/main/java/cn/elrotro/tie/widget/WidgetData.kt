/*
 * Bundles the counts, item lists, pinned dates, percentages and appearance settings for a widget
 * into one immutable value.
 */
package cn.elrotro.tie.widget

data class WidgetData(
    val weekday: String = "今天",
    val headline: String = "打开结绳记安排今天",
    val todoCount: Int = 0,
    val completedCount: Int = 0,
    val progress: Int = 0,
    val nextItems: List<WidgetItem> = emptyList(),
    val todos: List<WidgetItem> = emptyList(),
    val week: List<WeekDay> = emptyList(),
    val activeTitle: String? = null,
    val activeEmoji: String = "",
    val activePlace: String = "",
    val todayMinutes: Int = 0,
    val weekMinutes: Int = 0,
    val streakDays: Int = 0,
    val topCategory: String = "尚无记录",
    val topEmoji: String = "○",
    val topMinutes: Int = 0,
    val countdown: PinnedDate? = null,
    val anniversary: PinnedDate? = null,
    val importantDate: PinnedDate? = null,
    val year: Int = 0,
    val yearPercent: Int = 0,
    val monthPercent: Int = 0,
    val weekPercent: Int = 0,
    val dayPercent: Int = 0,
    val theme: String = "mist",
    val background: String = "#F4EFE5",
    val foreground: String = "#263934",
    val overlay: Double = 0.25,
    val privacy: String = "full",
    val showNextItems: Boolean = true,
    val showActiveCheckin: Boolean = true,
    val selectedCountdownUuid: String? = null,
    val selectedAnniversaryUuid: String? = null
)
