package core;

import kotlin.Unit;

/** Kotlin's Unit under this name. */
public final class UnitValue {
    public static final Unit INSTANCE = Unit.INSTANCE;

    private UnitValue() {
    }
}
