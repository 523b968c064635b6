package app.bitset;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;
import kotlin.sequences.SequenceScope;

/**
 * The body of {@link IntBitSet}'s iterator sequence: the values below the offset, then the set
 * bits of the low word and of the high word, in ascending order.
 */
public final class ScheduledRunnable implements O2.e_2 {
    public final IntBitSet set;

    public ScheduledRunnable(IntBitSet set, Continuation completion) {
        this.set = set;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        ArrayList<Integer> values = new ArrayList<>();
        if (set.sortedValues != null) {
            for (int value : set.sortedValues) {
                values.add(value);
            }
        }
        for (int index = 0; index < 128; index++) {
            long word = index < 64 ? set.lowWord : set.highWord;
            if ((word & (1L << (index % 64))) != 0) {
                values.add(set.offset + index);
            }
        }
        // Yielding all of them is the last step, so the sequence needs no state of its own.
        return ((SequenceScope) scope).yieldAll(values.iterator(), (Continuation) continuation);
    }
}
