/*
 * Lays out the content of a widget for one ProductKind. Every kind except QUICK first gets Header
 * and a spacer. A when block over the kinds then passes data, palette and the tall and wide flags
 * to one composable per kind. The caller supplies the ColumnScope to invoke.
 */
package cn.elrotro.tie.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.Spacer
import androidx.glance.layout.height

internal class ProductContentBody(
    private val kind: ProductKind,
    private val data: WidgetData,
    private val palette: Palette,
    private val tall: Boolean,
    private val wide: Boolean,
    private val pending: Set<String>,
    private val context: Context,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        if (kind != ProductKind.QUICK) {
            Header(kind, data, palette)
            // The gap under the header is 12 dp on tall widgets and 8 dp otherwise.
            Spacer(modifier = GlanceModifier.height(if (tall) 12.dp else 8.dp))
        }
        when (kind) {
            ProductKind.TODAY -> Today(data, palette, tall, wide)
            ProductKind.NEXT -> Next(data, palette, wide)
            ProductKind.TODOS -> Todos(data, palette, pending, if (tall) 6 else 3)
            ProductKind.CHECKIN -> Checkin(data, palette, wide)
            ProductKind.QUICK -> Quick(context, palette)
            ProductKind.WEEK -> Week(data, palette, tall)
            ProductKind.CHECKIN_STATS -> CheckinStats(data, palette)
            // Falls back from the important date to the countdown, then to the anniversary.
            ProductKind.COUNTDOWN -> Pinned(
                data.importantDate ?: data.countdown ?: data.anniversary,
                palette,
                wide,
            )
            // ANNIVERSARY has no fallback chain, so a null anniversary reaches Pinned as is. It
            // also passes true as Pinned's fourth argument, which COUNTDOWN does not.
            ProductKind.ANNIVERSARY -> Pinned(
                data.anniversary,
                palette,
                wide,
                true,
            )
            ProductKind.TIME_SENSE -> TimeSense(data, palette)
        }
    }
}
