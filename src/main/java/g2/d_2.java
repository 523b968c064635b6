/*
 * Wraps Kotlin range helpers and copies each resulting IntProgression into an a_2 with its first,
 * last and step.
 */
package g2;

import U2.a_2;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;

/** kotlin.ranges.RangesKt (obfuscated): c0 until, Y step, r coerceIn. */
public final class d_2 {

    public static a_2 c0(int from, int to) {
        // until leaves out to: c0(2, 5) gives first 2 and last 4, and c0(5, 5) gives first 5 and
        // last 4, an empty range.
        IntProgression range = RangesKt.until(from, to);
        return new a_2(range.getFirst(), range.getLast(), 1);
    }

    public static a_2 Y(a_2 progression, int step) {
        // step keeps first and moves last to the final value reached: 0..10 stepped by 3 ends at
        // 9. Kotlin throws when step is not positive.
        IntProgression stepped = RangesKt.step(progression, step);
        return new a_2(stepped.getFirst(), stepped.getLast(), stepped.getStep());
    }

    public static double r(double value, double minimum, double maximum) {
        // r(12.5, 0, 10) gives 10. Kotlin throws when minimum is greater than maximum.
        return RangesKt.coerceIn(value, minimum, maximum);
    }
}
