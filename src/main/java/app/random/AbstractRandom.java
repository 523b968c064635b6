/*
 * Base random generator: subclasses supply raw bits and ints, and nextIntRange builds uniform
 * values in a half-open range from them. Default forwards to the single Implementation chosen when
 * the class loads.
 */
package app.random;

import app.modern.ModernPlatformRandom;
import app.internal.PlatformApiVersion;

public abstract class AbstractRandom {
    public static final DefaultRandom Default = new DefaultRandom();
    public static final PlatformRandom Implementation;

    // Picks the platform generator based on the SDK level.
    static {
        Integer sdkInt = PlatformApiVersion.sdkInt;
        // A null SDK level is treated as new and gets ModernPlatformRandom; only a known level
        // below 34 gets LocalRandom.
        Implementation = sdkInt != null && sdkInt.intValue() < 34 ? new LocalRandom() : new ModernPlatformRandom();
    }

    public abstract int nextBits(int bitCount);

    public abstract int nextInt2();

    public abstract int nextIntBounded(int until);

    public int nextIntRange(int from, int until) {
        int i;
        int nextBits;
        if (!(until > from)) {
            throw new IllegalArgumentException("Random range is empty: [" + from + ", " + until + ").");
        }
        int i2 = until - from;
        // Power-of-two widths take only top bits: from 10, until 18 gives width 8, so nextBits(3)
        // yields 0..7, which maps to 10..17. A width of Integer.MIN_VALUE is a span of exactly
        // 2^31 and takes 31 bits here.
        if (i2 > 0 || i2 == Integer.MIN_VALUE) {
            if (((-i2) & i2) == i2) {
                nextBits = nextBits(31 - Integer.numberOfLeadingZeros(i2));
                return from + nextBits;
            }
            // Rejection sampling avoids modulo bias.
            do {
                nextBits = nextInt2() >>> 1;
                i = nextBits % i2;
            } while ((nextBits - i) + (i2 - 1) < 0);
            return from + i;
        }
        // The range width overflowed: draw until a value falls inside it.
        do {
            nextBits = nextInt2();
        } while (!(from <= nextBits && nextBits < until));
        return nextBits;
    }
}
