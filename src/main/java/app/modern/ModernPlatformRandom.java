package app.modern;

import app.random.PlatformRandom;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/** The platform generator from SDK 34 on (or when the level is unknown): the thread's ThreadLocalRandom. */
public final class ModernPlatformRandom extends PlatformRandom {
    @Override
    public final Random getRandom() {
        return ThreadLocalRandom.current();
    }
}
