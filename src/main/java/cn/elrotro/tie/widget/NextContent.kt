/*
 * Shows the upcoming item's title in up to two bold 15sp lines, then a 4dp gap, then one muted
 * line describing whatever entry follows in data.nextItems, or a fixed phrase when there is none.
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

internal class NextContent(
    private val item: WidgetItem,
    private val palette: Palette,
    private val data: WidgetData
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            text = item.title,
            style = TextStyle(color = palette.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold),
            maxLines = 2
        )
        Spacer(GlanceModifier.height(4.dp))
        // Only index 1 of nextItems is read; getOrNull returns null when the list holds fewer than
        // two entries instead of throwing.
        val nextItem = data.nextItems.getOrNull(1)
        // With an entry at index 1 whose time is 14:00 and title Lunch, this shows 随后 · 14:00
        // Lunch; otherwise the fixed phrase.
        Text(
            text = if (nextItem == null) "只专注眼前这一件" else "随后 · ${nextItem.time} ${nextItem.title}",
            style = TextStyle(color = palette.muted, fontSize = 8.sp),
            maxLines = 1
        )
    }
}
