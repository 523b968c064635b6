/*
 * Fills a column with today's check-in totals at the top and a fixed prompt at the bottom, both
 * single-line texts colored from the palette. The ColumnScope passed in is what lets the spacer
 * between them take a weight.
 */
package cn.elrotro.tie.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.Spacer
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

internal class CheckinHintContent(private val data: WidgetData, private val palette: Palette) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Both numbers are inserted as they are, so todayMinutes 25 and streakDays 3 read 今日 25 分钟
        // · 连续 3 天.
        Text(
            text = "今日 ${data.todayMinutes} 分钟 · 连续 ${data.streakDays} 天",
            style = TextStyle(color = palette.ink, fontSize = 10.sp, fontWeight = FontWeight.Bold),
            maxLines = 1
        )
        // Pushes the hint to the bottom of the column
        Spacer(with(scope) { GlanceModifier.defaultWeight() })
        Text(
            text = "轻触开始一次专注",
            style = TextStyle(color = palette.muted, fontSize = 9.sp),
            maxLines = 1
        )
    }
}
