/*
 * Carries one item's uuid, title, time and color as strings, plus whether it can be completed.
 */
package cn.elrotro.tie.widget

data class WidgetItem(
    val uuid: String,
    val title: String,
    val time: String,
    val color: String,
    val canComplete: Boolean,
)
