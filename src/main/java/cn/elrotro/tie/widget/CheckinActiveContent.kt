/*
 * Shows the check-in that is in progress as three one-line texts stacked in the caller's column:
 * the active title, its place, and a fixed tap hint. They step down from 15sp bold ink to 9sp and
 * 8sp muted.
 */
package cn.elrotro.tie.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.glance.layout.ColumnScope
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

internal class CheckinActiveContent(
    private val data: WidgetData,
    private val palette: Palette
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // orEmpty turns a null activeTitle into an empty line rather than failing.
        Text(
            text = data.activeTitle.orEmpty(),
            style = TextStyle(color = palette.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold),
            maxLines = 1
        )
        // A blank or whitespace-only place falls back to a fixed label, so the second line never
        // shows empty.
        Text(
            text = data.activePlace.ifBlank { "专注进行中" },
            style = TextStyle(color = palette.muted, fontSize = 9.sp),
            maxLines = 1
        )
        Text(
            text = "轻触返回并完成打卡",
            style = TextStyle(color = palette.muted, fontSize = 8.sp),
            maxLines = 1
        )
    }
}
