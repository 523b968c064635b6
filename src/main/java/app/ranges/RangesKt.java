/*
 * Delegates to Kotlin's range helpers and rewraps the result of until as this package's IntRange.
 */
package app.ranges;

/** kotlin.ranges.RangesKt: until and coerceIn. */
public final class RangesKt {

    public static IntRange until(int from, int to) {
        // Example: until(3, 3) gives first 3 and last 2, an empty range.
        kotlin.ranges.IntRange range = kotlin.ranges.RangesKt.until(from, to);
        return new IntRange(range.getFirst(), range.getLast(), 1);
    }

    public static int coerceIn(int value, int minimum, int maximum) {
        return kotlin.ranges.RangesKt.coerceIn(value, minimum, maximum);
    }
}
