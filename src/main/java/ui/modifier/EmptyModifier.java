/*
 * The neutral modifier: folding returns the initial value, any is false, all is true, and then
 * returns the other modifier, so EMPTY.then(m) is just m.
 */
package ui.modifier;

import app.function.Callback;
import kotlin.jvm.functions.Function2;

public final class EmptyModifier implements Modifier {
    public static final EmptyModifier EMPTY = new EmptyModifier();

    @Override
    public final Object foldIn(Object initial, Function2 operation) {
        return initial;
    }

    @Override
    public final Modifier then(Modifier other) {
        return other;
    }

    @Override
    public final boolean any(Callback predicate) {
        return false;
    }

    @Override
    public final boolean all() {
        return true;
    }

    @Override
    public final String toString() {
        return "Modifier";
    }
}
