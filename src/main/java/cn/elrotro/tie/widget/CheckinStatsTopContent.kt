/*
 * Shows the leading category as a muted heading, then its emoji and name on one bold 10sp line,
 * then its minutes in small muted text, all in the caller's column.
 */
package cn.elrotro.tie.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.glance.layout.ColumnScope
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

internal class CheckinStatsTopContent(
    private val palette: Palette,
    private val data: WidgetData
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            text = "主要分类",
            style = TextStyle(color = palette.muted, fontSize = 8.sp)
        )
        // topEmoji and topCategory are interpolated as they are, separated by one space; maxLines
        // 1 stops a long name from growing the column.
        Text(
            text = "${data.topEmoji} ${data.topCategory}",
            style = TextStyle(color = palette.ink, fontSize = 10.sp, fontWeight = FontWeight.Bold),
            maxLines = 1
        )
        // topMinutes 90 renders as 90 分钟.
        Text(
            text = "${data.topMinutes} 分钟",
            style = TextStyle(color = palette.muted, fontSize = 8.sp),
            maxLines = 1
        )
    }
}
