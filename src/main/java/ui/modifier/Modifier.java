/*
 * Contract for chainable modifiers, with fold and predicate queries.
 */
package ui.modifier;

import app.function.Callback;
import kotlin.jvm.functions.Function2;

public interface Modifier {

    boolean all();

    boolean any(Callback predicate);

    Object foldIn(Object initial, Function2 operation);

    default Modifier then(Modifier other) {
        // Appending EMPTY returns this unchanged instead of wrapping it in a CombinedModifier.
        return other == EmptyModifier.EMPTY ? this : new CombinedModifier(this, other);
    }
}
