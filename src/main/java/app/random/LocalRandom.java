/*
 * Platform generator whose Random is fetched from threadLocal.get() on every call; a null result
 * fails the not-null check instead of being used.
 */
package app.random;

import app.util.Intrinsics;

import java.util.Random;

public final class LocalRandom extends PlatformRandom {
    public final RandomThreadLocal threadLocal = new RandomThreadLocal();

    @Override
    public final Random getRandom() {
        Object obj = this.threadLocal.get();
        Intrinsics.checkNotNullValue("get(...)", obj);
        return (Random) obj;
    }
}
