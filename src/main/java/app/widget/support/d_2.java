package app.widget.support;

import kotlin.ranges.RangesKt;

/** kotlin.ranges.RangesKt coerceIn (obfuscated): r for doubles, t for ints. */
public final class d_2 {

    public static double r(double value, double minimum, double maximum) {
        return RangesKt.coerceIn(value, minimum, maximum);
    }

    public static int t(int value, int minimum, int maximum) {
        return RangesKt.coerceIn(value, minimum, maximum);
    }
}
