package app.callbacks;

import app.function.Function2;
import kotlin.Unit;

/** A two-argument callback; kind 2 ignores what it gets (an app window's screen-power answers). */
public final class Combiner implements Function2 {
    public final int kind;

    public Combiner(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        return Unit.INSTANCE;
    }
}
