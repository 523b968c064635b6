// A copy of the runtime's ComposableLambdaImpl, on the runtime's internal composer and scope members.
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package compose.internal

import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposer as ComposerImpl
import androidx.compose.runtime.RecomposeScopeImpl
import androidx.compose.runtime.internal.bitsForSlot as computeBitShift
import androidx.compose.runtime.internal.replacableWith

/**
 * Composable lambda with a replaceable block. When tracked, it records the recompose
 * scopes that invoke it and invalidates them once the block is replaced.
 */
internal class ComposableLambdaImpl(
    val key: Int,
    val tracked: Boolean
) : Function2<Composer, Int, Any?>, Function3<Any?, Composer, Int, Any?> {
    /**
     * The first recorded scope lives here, and scopes holds further ones that could not replace
     * it.
     */
    private var scope: RecomposeScopeImpl? = null
    private var scopes: ArrayList<RecomposeScopeImpl>? = null
    /**
     * Stays null until the first update; both invoke overloads cast it to a function, so update
     * must run before either invoke.
     */
    private var block: Any? = null

    private fun recordScope(composer: Composer) {
        // Untracked lambdas record no scope, so update never has anything to invalidate for them.
        if (!tracked) return
        (composer as ComposerImpl).currentRecomposeScope?.let {
            it.used = true
            val scope = scope
            when {
                // A scope that replacableWith accepts overwrites the stored one, so no new entry
                // is needed.
                scope.replacableWith(it) -> this.scope = it
                else -> {
                    val scopes = scopes
                    when {
                        scopes == null -> this.scopes = arrayListOf(it)
                        else -> {
                            // The first replaceable entry is overwritten in place, so repeated
                            // calls for the same scope slot do not grow the list.
                            for (i in scopes.indices) {
                                val scopeN = scopes[i]
                                if (scopeN.replacableWith(it)) {
                                    scopes[i] = it
                                    return
                                }
                            }
                            scopes.add(it)
                        }
                    }
                }
            }
        }
    }

    override fun invoke(c: Composer, changed: Int): Any? {
        c as ComposerImpl

        c.startRestartGroup(key)

        recordScope(c)

        // The lambda itself takes the parameter slot after the real arguments, slot 0 here and
        // slot 1 in the other overload, with 2 when the composer reports it changed and 1 when
        // not.
        val resultChanged = changed or
            if (c.changed(this))
                computeBitShift(2, 0)
            else
                computeBitShift(1, 0)

        @Suppress("UNCHECKED_CAST")
        val result = (block as (Composer, Int) -> Any?)(c, resultChanged)

        @Suppress("UNCHECKED_CAST")
        c.endRestartGroup()?.updateScope(this as (Composer, Int) -> Unit)

        return result
    }

    override fun invoke(p1: Any?, c: Composer, changed: Int): Any? {
        c as ComposerImpl

        c.startRestartGroup(key)

        recordScope(c)

        val resultChanged =
            if (c.changed(this))
                computeBitShift(2, 1)
            else
                computeBitShift(1, 1)

        @Suppress("UNCHECKED_CAST")
        val result = (block as (Any?, Composer, Int) -> Any?)(
            p1,
            c,
            resultChanged or changed
        )

        // The restart reuses the captured p1 and the caller's original changed with the force bit set, not resultChanged.
        c.endRestartGroup()?.updateScope { nc, _ -> invoke(p1, nc, changed or 0b1) }

        return result
    }

    /**
     * The first block sets nothing off; each later, different block invalidates every recorded
     * scope and clears them, and they record themselves again on their next invoke.
     */
    fun update(block: Any) {
        @Suppress("ExplicitThis")
        if (this.block != block) {
            val isFirst = this.block == null
            this.block = block
            if (!isFirst && tracked) {
                scope?.let { scope ->
                    scope.owner?.invalidate(scope, null)
                    this.scope = null
                }
                scopes?.let { scopes ->
                    scopes.forEach { scope ->
                        scope.owner?.invalidate(scope, null)
                    }
                    scopes.clear()
                }
            }
        }
    }
}
