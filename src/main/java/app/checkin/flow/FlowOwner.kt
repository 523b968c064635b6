package app.checkin.flow

import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A "transform latest" flow: each value of [upstream] starts [transform] for it, and a newer value
 * cancels the transform still running for the one before.
 */
internal class FlowOwner(
    val upstream: Flow<Any?>,
    val transform: suspend FlowCollector<Any?>.(Any?) -> Unit
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) = coroutineScope { scopedCollect(this, collector) }
}

/** Cancels the transform of a value that a newer one replaced. */
internal class ScopeCancelledException(message: String) : CancellationException(message)
