/*
 * Lists at most the first two entries of data.nextItems as AgendaRow rows. When there are none, it
 * shows an EmptyState with two fixed captions instead.
 */
package cn.elrotro.tie.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.Spacer
import androidx.glance.layout.height

internal class TodayAgendaBody(
    private val data: WidgetData,
    private val palette: Palette,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val agenda = data.nextItems.take(2)
        if (agenda.isEmpty()) {
            EmptyState("今天已从容", "没有后续安排", palette)
        } else {
            agenda.forEachIndexed { index, item ->
                AgendaRow(item, palette)
                // Spacers go only between rows. With two items, index 0 gets a 5 dp gap and index
                // 1, the last, does not.
                if (index < agenda.lastIndex) {
                    Spacer(modifier = GlanceModifier.height(5.dp))
                }
            }
        }
    }
}
