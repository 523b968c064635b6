/*
 * An IntProgression whose iterator is the field-backed IntIterator, built fresh from first, last
 * and step on each call.
 */
package app.ranges;

import kotlin.ranges.IntProgression;

/** kotlin.ranges.IntRange / IntProgression whose iterator is an {@link IntIterator}. */
public class IntRange extends IntProgression {

    /**
     * First 1 is above last 0 with step 1, so iterating it yields no values.
     */
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public IntRange(int first, int last, int step) {
        super(first, last, step);
    }

    @Override
    public IntIterator iterator() {
        return new IntIterator(getFirst(), getLast(), getStep());
    }
}
