/*
 * Wraps a Kotlin progression iterator and copies its hasNext into a public field, refreshed at
 * construction and after every nextInt.
 */
package app.ranges;

import kotlin.ranges.IntProgressionIterator;

/** kotlin.ranges.IntProgressionIterator with hasNext as a field, as the callers read it. */
public class IntIterator extends kotlin.collections.IntIterator {

    public boolean hasNext;

    private final IntProgressionIterator progression;

    public IntIterator(int first, int last, int step) {
        progression = new IntProgressionIterator(first, last, step);
        hasNext = progression.hasNext();
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public int nextInt() {
        int value = progression.nextInt();
        // Re-read after each step, so the field turns false as soon as the last value has been
        // returned.
        hasNext = progression.hasNext();
        return value;
    }
}
