package app.base;

import kotlin.Unit;

/** Kotlin's Unit under this name. */
public final class VoidResult {
    public static final Unit INSTANCE = Unit.INSTANCE;

    private VoidResult() {
    }
}
