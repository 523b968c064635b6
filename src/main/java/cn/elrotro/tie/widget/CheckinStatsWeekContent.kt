/*
 * Lays out the week's minute total inside a row: a 32sp bold number, a 4dp gap, and a 9sp muted
 * unit label. The caller's Row sets the vertical alignment between them.
 */
package cn.elrotro.tie.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.layout.RowScope
import androidx.glance.layout.Spacer
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

internal class CheckinStatsWeekContent(
    private val data: WidgetData,
    private val palette: Palette
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = data.weekMinutes.toString(),
            style = TextStyle(color = palette.ink, fontSize = 32.sp, fontWeight = FontWeight.Bold),
            maxLines = 1
        )
        // The fixed 4dp gap keeps the number and its unit from touching.
        Spacer(GlanceModifier.width(4.dp))
        Text(
            text = "分钟",
            style = TextStyle(color = palette.muted, fontSize = 9.sp)
        )
    }
}
