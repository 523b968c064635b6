package app.checkin.flow

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects the owner's upstream in [scope]; each value goes to a [ScopedFlowCollector],
 * which cancels the job started for the previous value before starting a new one.
 */
internal suspend fun FlowOwner.scopedCollect(
    scope: CoroutineScope,
    downstream: FlowCollector<Any?>
) {
    // This holds the job launched for the latest value and is shared by every emit of this
    // collection.
    val jobRef = Ref.ObjectRef<Job?>()
    upstream.collect(ScopedFlowCollector(jobRef, scope, this, downstream))
}
