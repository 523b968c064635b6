/*
 * Splits a row into two equally weighted columns, with the streak on the left and the top category
 * on the right.
 */
package cn.elrotro.tie.widget

import androidx.compose.runtime.Composable
import androidx.glance.GlanceModifier
import androidx.glance.layout.Column
import androidx.glance.layout.RowScope

internal class CheckinStatsRowContent(
    private val palette: Palette,
    private val data: WidgetData
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // defaultWeight is a RowScope modifier, so the columns are built inside with(scope), and
        // each Column passes its own ColumnScope, this, on to the child's invoke.
        with(scope) {
            Column(modifier = GlanceModifier.defaultWeight(), content = { CheckinStatsStreakContent(palette, data)(this) })
            Column(modifier = GlanceModifier.defaultWeight(), content = { CheckinStatsTopContent(palette, data)(this) })
        }
    }
}
