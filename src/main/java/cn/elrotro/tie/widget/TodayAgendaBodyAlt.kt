/*
 * Renders up to two upcoming items from data.nextItems as AgendaRow entries. When the list is
 * empty, it shows a fixed EmptyState instead.
 */
package cn.elrotro.tie.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.Spacer
import androidx.glance.layout.height

internal class TodayAgendaBodyAlt(
    private val data: WidgetData,
    private val palette: Palette,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // take(2) returns fewer items without error when nextItems is shorter. A single item
        // therefore gives one row and no spacer.
        val agenda = data.nextItems.take(2)
        if (agenda.isEmpty()) {
            EmptyState("今天已从容", "没有后续安排", palette)
        } else {
            agenda.forEachIndexed { index, item ->
                AgendaRow(item, palette)
                if (index < agenda.lastIndex) {
                    Spacer(modifier = GlanceModifier.height(5.dp))
                }
            }
        }
    }
}
