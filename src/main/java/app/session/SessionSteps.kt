// Glance's session run (SessionWorker's runSession) keeps these steps to itself.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package app.session

import android.content.Context
import androidx.compose.runtime.Recomposer
import androidx.glance.EmittableWithChildren
import androidx.glance.session.InteractiveFrameClock
import androidx.glance.session.Session
import androidx.glance.session.TimeoutOptions
import androidx.glance.session.TimerScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/** Makes the job of a session's composition effects. */
typealias ProviderListener = () -> Job

/** A failing composition effect: the session hears of it, then the run stops. */
fun ProviderHost(scope: TimerScope, session: Session, context: Context) = CoroutineExceptionHandler { _, throwable ->
    scope.launch {
        session.onCompositionError(context, throwable)
        scope.cancel("Error in composition effect coroutine", throwable)
    }
}

/**
 * Hands each settled recomposition's tree to the session (the first one always), then starts the
 * run's timer once the first tree is shown; stops when the recomposer shuts down.
 */
suspend fun renderUpdates(recomposer: Recomposer, session: Session, uiReady: MutableStateFlow<Boolean>, context: Context,
                          root: EmittableWithChildren, scope: TimerScope, timeouts: TimeoutOptions) {
    var lastRecomposeCount = recomposer.changeCount
    recomposer.currentState.collectLatest { state ->
        when (state) {
            Recomposer.State.Idle -> {
                if (recomposer.changeCount > lastRecomposeCount || !uiReady.value) {
                    val processed = session.processEmittableTree(context, root.copy() as EmittableWithChildren)
                    if (!uiReady.value && processed) {
                        uiReady.emit(true)
                        scope.startTimer(timeouts.initialTimeout)
                    }
                }
                lastRecomposeCount = recomposer.changeCount
            }
            Recomposer.State.ShutDown -> currentCoroutineContext().cancel()
            else -> {}
        }
    }
}

/** Each event keeps the run alive for at least the extra time and makes the frame clock interactive. */
fun EventDispatcher(scope: TimerScope, timeouts: TimeoutOptions, frameClock: InteractiveFrameClock): (Any) -> Unit = {
    if (scope.timeLeft < timeouts.additionalTime) scope.addTime(timeouts.additionalTime)
    scope.launch { frameClock.startInteractive() }
}
