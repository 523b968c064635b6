package app.audio;

import app.function.Clock;
import kotlin.Unit;

/** The decoder's action until one is set: does nothing. */
public final class DefaultAction implements Clock {
    public final int kind;

    public DefaultAction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }
}
