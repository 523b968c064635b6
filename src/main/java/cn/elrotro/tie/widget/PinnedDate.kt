/*
 * Holds one pinned date: its kind, title, subtitle and day count.
 */
package cn.elrotro.tie.widget

data class PinnedDate(
    val kind: String,
    val title: String,
    val days: Int,
    val subtitle: String,
)
