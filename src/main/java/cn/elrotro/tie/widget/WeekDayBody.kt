/*
 * Draws one day as a vertical stack: the item total as a small label, then a rounded bar whose
 * height grows with the total and the minutes, then the day label. Today's bar uses the full
 * accent color and its label is bold. Other days use the soft accent and medium weight.
 */
package cn.elrotro.tie.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Box
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.Spacer
import androidx.glance.layout.height
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

internal class WeekDayBody(
    private val day: WeekDay,
    private val palette: Palette,
    private val tall: Boolean,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            day.total.toString(),
            style = TextStyle(color = palette.muted, fontSize = 8.sp, fontWeight = FontWeight.Bold),
        )
        Spacer(modifier = GlanceModifier.height(3.dp))
        val barWidth = GlanceModifier.width(if (tall) 20.dp else 15.dp)
        // Grows by 8 per item and 1 per 20 minutes, capped, on top of a base of 10.
        val height = ((day.total * 8 + day.minutes / 20).coerceAtMost(if (tall) 85 else 35) + 10).dp
        // The Box has no children, so its modifier alone draws the bar.
        Box(
            modifier = barWidth
                .height(height)
                .background(
                    if (day.today) {
                        palette.accent
                    } else {
                        palette.accentSoft
                    }
                ).cornerRadius(8.dp),
            content = {},
        )
        Spacer(modifier = GlanceModifier.height(4.dp))
        Text(
            day.label,
            style = TextStyle(
                color = palette.ink,
                fontSize = 9.sp,
                fontWeight = if (day.today) FontWeight.Bold else FontWeight.Medium,
            ),
        )
    }
}
