/*
 * Draws a pinned date's day count inside a row: a 30sp bold number, then after a 4dp gap a 9sp
 * muted unit label.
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

internal class PinnedDaysContent(
    private val item: PinnedDate,
    private val palette: Palette
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = item.days.coerceAtLeast(0).toString(),
            style = TextStyle(color = palette.ink, fontSize = 30.sp, fontWeight = FontWeight.Bold)
        )
        Spacer(GlanceModifier.width(4.dp))
        Text(
            text = "天",
            style = TextStyle(color = palette.muted, fontSize = 9.sp)
        )
    }
}
