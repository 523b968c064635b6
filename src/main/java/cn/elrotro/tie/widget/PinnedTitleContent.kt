/*
 * Shows a pinned date's title in up to two bold 16sp lines above a single muted line.
 */
package cn.elrotro.tie.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.glance.layout.ColumnScope
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

internal class PinnedTitleContent(
    private val item: PinnedDate,
    private val palette: Palette,
    private val anniversary: Boolean
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            text = item.title,
            style = TextStyle(color = palette.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold),
            maxLines = 2
        )
        // The anniversary flag picks the second line: true replaces item.subtitle with a fixed
        // phrase, while false shows item.subtitle unchanged.
        Text(
            text = if (anniversary) "一起走过的日子" else item.subtitle,
            style = TextStyle(color = palette.muted, fontSize = 9.sp),
            maxLines = 1
        )
    }
}
