/*
 * Shows how far through the year it is: data.yearPercent as a large bold figure, a small muted
 * caption under it, then after 6 dp a ProgressTrack fed the same value.
 */
package cn.elrotro.tie.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.Spacer
import androidx.glance.layout.height
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

internal class TimeSenseBody(
    private val data: WidgetData,
    private val palette: Palette,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // yearPercent is printed as is, followed by a percent sign, so a value of 42 reads 42%.
        Text(
            text = "${data.yearPercent}%",
            style = TextStyle(color = palette.ink, fontSize = 31.sp, fontWeight = FontWeight.Bold),
            maxLines = 1,
        )
        Text("这一年，已经走过", style = TextStyle(color = palette.muted, fontSize = 8.sp), maxLines = 1)
        Spacer(modifier = GlanceModifier.height(6.dp))
        ProgressTrack(data.yearPercent, palette)
    }
}
