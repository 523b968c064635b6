/*
 * Shared generator with no source of its own; each call is forwarded to
 * AbstractRandom.Implementation, so it follows whichever platform generator was picked at class
 * load.
 */
package app.random;

import java.io.Serializable;

public final class DefaultRandom extends AbstractRandom implements Serializable {
    @Override
    public final int nextBits(int bitCount) {
        return AbstractRandom.Implementation.nextBits(bitCount);
    }

    @Override
    public final int nextInt2() {
        return AbstractRandom.Implementation.nextInt2();
    }

    @Override
    public final int nextIntBounded(int until) {
        return AbstractRandom.Implementation.getRandom().nextInt(until);
    }

    @Override
    public final int nextIntRange(int from, int until) {
        return AbstractRandom.Implementation.nextIntRange(from, until);
    }
}
