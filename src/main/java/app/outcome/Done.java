package app.outcome;

import kotlin.Unit;

/** Kotlin's Unit under this name. */
public final class Done {
    public static final Unit INSTANCE = Unit.INSTANCE;
    public static final Unit VALUE = Unit.INSTANCE;

    private Done() {
    }
}
