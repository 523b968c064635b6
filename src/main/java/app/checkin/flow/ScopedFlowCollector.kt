/*
 * Runs flowOwner.transform for each emitted value in its own job launched in scope, first
 * cancelling and awaiting the previous value's job, which jobRef shares across emits.
 */
package app.checkin.flow

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class ScopedFlowCollector(
    val jobRef: Ref.ObjectRef<Job?>,
    val scope: CoroutineScope,
    val flowOwner: FlowOwner,
    val downstream: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val lastJob = jobRef.element
        lastJob?.cancel(ScopeCancelledException("Child of the scoped flow was cancelled"))
        // Waiting here keeps two transforms from running at once.
        lastJob?.join()
        jobRef.element = scope.launch { flowOwner.transform(downstream, value) }
    }
}
