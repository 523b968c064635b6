package app.checkin.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * kotlinx.coroutines transformLatest look-alike: the upstream flow and the transform that
 * [scopedCollect] runs for each of its values, the newest one cancelling the one before.
 */
internal class FlowOwner(
    val upstream: Flow<Any?>,
    val transform: suspend FlowCollector<Any?>.(Any?) -> Unit
)
