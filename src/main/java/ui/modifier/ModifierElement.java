/*
 * Contract for a single modifier element, for which folding applies the operation once to the
 * element itself.
 */
package ui.modifier;

import app.function.Callback;
import kotlin.jvm.functions.Function2;
import ui.layout.ComposedModifier;

public interface ModifierElement extends Modifier {

    @Override // ui.modifier.Modifier
    default Object foldIn(Object initial, Function2 operation) {
        return operation.invoke(initial, this);
    }

    @Override // ui.modifier.Modifier
    default boolean any(Callback predicate) {
        return ((Boolean) predicate.invoke(this)).booleanValue();
    }

    @Override // ui.modifier.Modifier
    default boolean all() {
        // all is true for every element except ComposedModifier instances.
        return !(this instanceof ComposedModifier);
    }
}
