/*
 * Fills the second row with a check-in link and a voice link, each a QuickLink sized by
 * buttonWidth. They are separated by the same 6 dp gap as in QuickLinksRowFirst.
 */
package cn.elrotro.tie.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.layout.RowScope
import androidx.glance.layout.Spacer
import androidx.glance.layout.width

internal class QuickLinksRowSecond(
    private val context: Context,
    private val palette: Palette,
    private val buttonWidth: Dp,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        QuickLink(context, "◎", "打卡", "tie://checkin", palette, buttonWidth)
        Spacer(modifier = GlanceModifier.width(6.dp))
        QuickLink(context, "◉", "语音", "tie://voice", palette, buttonWidth)
    }
}
