/*
 * Draws one agenda entry inside the caller's column as two single-line texts. The item's title
 * comes first, bold at 11sp in the palette's ink color, followed by its time at 8sp in the muted
 * color.
 */
package cn.elrotro.tie.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.glance.layout.ColumnScope
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

internal class AgendaRowContent(
    private val item: WidgetItem,
    private val palette: Palette
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            text = item.title,
            style = TextStyle(color = palette.ink, fontSize = 11.sp, fontWeight = FontWeight.Bold),
            maxLines = 1
        )
        // maxLines 1 on both texts keeps the entry two lines tall, however long the title or time
        // is.
        Text(
            text = item.time,
            style = TextStyle(color = palette.muted, fontSize = 8.sp),
            maxLines = 1
        )
    }
}
