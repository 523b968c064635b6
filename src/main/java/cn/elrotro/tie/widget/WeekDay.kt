/*
 * Holds one day's label, counts, minutes and whether it is today.
 */
package cn.elrotro.tie.widget

data class WeekDay(
    val label: String,
    val total: Int,
    val completed: Int,
    val minutes: Int,
    val today: Boolean,
)
