/*
 * Joins two modifiers into one link of a chain, with outer applied before inner.
 */
package ui.modifier;

import app.function.Callback;
import kotlin.jvm.functions.Function2;
import app.util.Intrinsics;

public final class CombinedModifier implements Modifier {
    public final Modifier outer;
    public final Modifier inner;

    public CombinedModifier(Modifier modifier, Modifier modifier2) {
        this.outer = modifier;
        this.inner = modifier2;
    }

    @Override
    public final Object foldIn(Object initial, Function2 operation) {
        // Folds left to right: with element A as outer and element B as inner, the result is
        // operation(operation(initial, A), B).
        return this.inner.foldIn(this.outer.foldIn(initial, operation), operation);
    }

    @Override
    public final boolean any(Callback predicate) {
        // Short-circuits, so inner is not asked once outer matches.
        return this.outer.any(predicate) || this.inner.any(predicate);
    }

    @Override
    public final boolean all() {
        return this.outer.all() && this.inner.all();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof CombinedModifier) {
            CombinedModifier combinedModifier = (CombinedModifier) obj;
            if (Intrinsics.areEqual(this.outer, combinedModifier.outer) && Intrinsics.areEqual(this.inner, combinedModifier.inner)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Order matters, so A then B and B then A hash and compare differently.
        return this.outer.hashCode() + (this.inner.hashCode() * 31);
    }

    @Override
    public final String toString() {
        // Renders the chain as a bracketed list such as [A, B].
        return "[" + foldIn("", ModifierFoldFunction.CONCATENATE) + ']';
    }
}
