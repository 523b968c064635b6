/*
 * Removes, in place, every entry of a slot table whose row key differs from index, reporting each
 * removed entry to the composition's recorder. When no entries remain, the owner's pending table
 * is cleared.
 */
package app.compose

import camera.SlotTable
import kotlin.jvm.internal.Lambda

internal class CompositionCleanup(
    private val owner: RecomposeScope,
    private val index: Int,
    private val slots: SlotTable,
) : Lambda<Unit>(1), (ScopeOwner) -> Unit {
    override fun invoke(composition: ScopeOwner) {
        // The cleanup is skipped if the owner has moved to another anchor or now holds a different
        // pending table.
        if (owner.anchor != index || slots != owner.pending || composition !is ScopeOwner) {
            return
        }
        var write = 0
        var read = 0
        val count = slots.size
        // Kept entries are shifted down over evicted ones in one pass. For example, keys [3,5,3]
        // with index 3 give write 2.
        while (read < count) {
            val key = slots.values[read]!!
            val rowIndex = slots.keys[read]
            val evict = rowIndex != index
            if (evict) {
                composition.recorder.recordRemoval(key, owner)
            }
            if (!evict) {
                if (write != read) {
                    slots.values[write] = key
                    slots.keys[write] = rowIndex
                }
                write++
            }
            read++
        }
        // The slots past the new size are nulled so that dropped values are no longer referenced.
        read = write
        while (read < slots.size) {
            slots.values[read] = null
            read++
        }
        slots.size = write
        if (write == 0) {
            owner.pending = null
        }
    }
}
