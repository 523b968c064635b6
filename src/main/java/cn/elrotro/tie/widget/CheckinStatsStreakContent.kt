/*
 * Shows the streak as a small muted label above a large 18sp bold count; streakDays 7, for
 * example, renders as 7 天 beneath the label.
 */
package cn.elrotro.tie.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.glance.layout.ColumnScope
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

internal class CheckinStatsStreakContent(
    private val palette: Palette,
    private val data: WidgetData
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            text = "连续",
            style = TextStyle(color = palette.muted, fontSize = 8.sp)
        )
        // streakDays is printed without clamping, so whatever WidgetData holds, zero included,
        // appears as given.
        Text(
            text = "${data.streakDays} 天",
            style = TextStyle(color = palette.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        )
    }
}
