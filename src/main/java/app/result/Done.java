package app.result;

import kotlin.Unit;

/** Kotlin's Unit under this name. */
public final class Done {
    public static final Unit INSTANCE = Unit.INSTANCE;

    private Done() {
    }
}
