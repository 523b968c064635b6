package cn.elrotro.tie.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.layout.RowScope
import androidx.glance.layout.Spacer
import androidx.glance.layout.width

internal class QuickLinksRowFirst(
    private val context: Context,
    private val palette: Palette,
    private val buttonWidth: Dp,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        QuickLink(context, "＋", "待办", "tie://add?type=todo", palette, buttonWidth)
        Spacer(modifier = GlanceModifier.width(6.dp))
        QuickLink(context, "✎", "笔记", "tie://add?type=note", palette, buttonWidth)
    }
}
