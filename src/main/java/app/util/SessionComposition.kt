// Glance keeps these steps of its session run and its layout to itself.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package app.util

import android.content.Context
import androidx.compose.runtime.Composition
import androidx.compose.runtime.Recomposer
import androidx.glance.appwidget.proto.LayoutProto
import androidx.glance.session.Session
import androidx.glance.session.TimerScope
import androidx.glance.unit.Dimension
import kotlinx.coroutines.cancel
import kotlin.coroutines.cancellation.CancellationException

/** Composes the session's content and recomposes until the run ends; a failure reaches the session and stops the run. */
suspend fun runComposition(composition: Composition, session: Session, context: Context, recomposer: Recomposer, scope: TimerScope) {
    try {
        composition.setContent(session.provideGlance(context))
        recomposer.runRecomposeAndApplyChanges()
    } catch (e: CancellationException) {
    } catch (throwable: Throwable) {
        session.onCompositionError(context, throwable)
        scope.cancel("Error in recomposition coroutine", throwable)
    }
}

/** From API 31 a layout records only whether a size expands or wraps. */
object SizeModeApi31 {
    fun toSizeMode(dimension: Dimension): LayoutProto.DimensionType =
        if (dimension is Dimension.Expand) LayoutProto.DimensionType.EXPAND else LayoutProto.DimensionType.WRAP
}
