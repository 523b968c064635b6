/*
 * Wraps Kotlin's progression iterator and copies its hasNext into the public field c, so callers
 * can read the flag without a call.
 */
package U2;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntProgressionIterator;

/** kotlin.ranges.IntProgressionIterator (obfuscated): c is hasNext, read as a field. */
public class b_2 extends IntIterator {

    public boolean c;

    private final IntProgressionIterator progression;

    public b_2(int first, int last, int step) {
        progression = new IntProgressionIterator(first, last, step);
        // Set at once, so an empty range such as first 1, last 0, step 1 starts with c false.
        c = progression.hasNext();
    }

    @Override
    public boolean hasNext() {
        return c;
    }

    @Override
    public int nextInt() {
        int value = progression.nextInt();
        // Refreshed after every step so that c stays true to the iterator.
        c = progression.hasNext();
        return value;
    }
}
