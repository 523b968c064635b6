/*
 * Places a fixed-size TodaySummary beside the agenda in a row. After a 10 dp gap, a weighted
 * Column takes the remaining width and renders TodayAgendaBody inside it.
 */
package cn.elrotro.tie.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.layout.Column
import androidx.glance.layout.RowScope
import androidx.glance.layout.Spacer
import androidx.glance.layout.width

internal class TodayRowBody(
    private val data: WidgetData,
    private val palette: Palette,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        TodaySummary(data, palette, 78.dp, 30.dp)
        Spacer(modifier = GlanceModifier.width(10.dp))
        // defaultWeight is a RowScope extension, so it has to be called through with(scope).
        Column(modifier = with(scope) { GlanceModifier.defaultWeight() }) {
            TodayAgendaBody(data = data, palette = palette)(this)
        }
    }
}
