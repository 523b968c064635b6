/*
 * Implements the bit and int draws on a java.util.Random that each subclass supplies through
 * getRandom.
 */
package app.random;

import java.util.Random;

public abstract class PlatformRandom extends AbstractRandom {
    public abstract Random getRandom();

    @Override
    public final int nextBits(int bitCount) {
        // Keeps the top bitCount bits; for bitCount 0 the mask is 0, because a shift by 32 would
        // leave the value whole.
        return getRandom().nextInt() >>> (32 - bitCount) & (-bitCount >> 31);
    }

    @Override
    public final int nextInt2() {
        return getRandom().nextInt();
    }

    @Override
    public final int nextIntBounded(int until) {
        return getRandom().nextInt(until);
    }
}
