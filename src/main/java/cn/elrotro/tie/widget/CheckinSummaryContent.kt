/*
 * Shows the same 32sp bold weekMinutes figure as the row layout, but stacked in a column above a
 * one-line label instead of sitting beside a unit.
 */
package cn.elrotro.tie.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.glance.layout.ColumnScope
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

internal class CheckinSummaryContent(
    private val data: WidgetData,
    private val palette: Palette
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            text = data.weekMinutes.toString(),
            style = TextStyle(color = palette.ink, fontSize = 32.sp, fontWeight = FontWeight.Bold),
            maxLines = 1
        )
        // The label carries both the unit and the week period, so the number above needs no other
        // caption.
        Text(
            text = "分钟 / 本周",
            style = TextStyle(color = palette.muted, fontSize = 9.sp),
            maxLines = 1
        )
    }
}
