package app.callbacks;

import app.function.Function2;
import kotlin.Unit;

/**
 * A two-argument callback; kind 2 ignores what it gets (an app window's screen-power answers), kind 3
 * pairs its two values (the invite stats and records).
 */
public final class Combiner implements Function2 {
    public final int kind;

    public Combiner(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        return kind == 3 ? new lang.Pair(first, second) : Unit.INSTANCE;
    }
}
