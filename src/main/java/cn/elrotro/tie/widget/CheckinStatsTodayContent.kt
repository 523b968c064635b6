/*
 * Stacks the weekly total row above a muted line giving today's minutes.
 */
package cn.elrotro.tie.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.glance.layout.Alignment
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.Row
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

internal class CheckinStatsTodayContent(
    private val data: WidgetData,
    private val palette: Palette
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Bottom alignment lines up the 9sp unit with the baseline area of the 32sp number from
        // CheckinStatsWeekContent; the Row's scope is passed through as this.
        Row(verticalAlignment = Alignment.Bottom, content = { CheckinStatsWeekContent(data, palette)(this) })
        // todayMinutes 40 reads 今天 40 分钟 on a single line.
        Text(
            text = "今天 ${data.todayMinutes} 分钟",
            style = TextStyle(color = palette.muted, fontSize = 8.sp),
            maxLines = 1
        )
    }
}
