/*
 * Shows an item's time large, at 28sp bold ink, above a small muted fixed caption, inside the
 * caller's column.
 */
package cn.elrotro.tie.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.glance.layout.ColumnScope
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

internal class NextTimeContent(
    private val item: WidgetItem,
    private val palette: Palette
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The time string is displayed exactly as stored, without parsing, and limited to one
        // line.
        Text(
            text = item.time,
            style = TextStyle(color = palette.ink, fontSize = 28.sp, fontWeight = FontWeight.Bold),
            maxLines = 1
        )
        Text(
            text = "下一项",
            style = TextStyle(color = palette.muted, fontSize = 9.sp)
        )
    }
}
