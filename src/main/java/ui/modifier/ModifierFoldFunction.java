/*
 * Two-argument fold steps for modifier chains, shared as the CONCATENATE and KEEP_LEFT singletons.
 */
package ui.modifier;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class ModifierFoldFunction extends Lambda implements Function2 {

    public static final ModifierFoldFunction CONCATENATE = new ModifierFoldFunction(2, 0);
    public static final ModifierFoldFunction KEEP_LEFT = new ModifierFoldFunction(2, 1);

    // 0 joins the element descriptions, any other value keeps the accumulator
    public final int kind;

    public ModifierFoldFunction(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override // app.functions.Function2
    public final Object invoke(Object acc, Object element) {
        switch (this.kind) {
            case 0:
                String acc2 = (String) acc;
                ModifierElement element2 = (ModifierElement) element;
                // The first element replaces the empty accumulator, and later ones follow a comma:
                // "" then A gives "A", and then B gives "A, B".
                return acc2.length() == 0 ? element2.toString() : acc2 + ", " + element2;
            default:
                // KEEP_LEFT ignores the element, so a fold with it returns its initial value.
                return acc;
        }
    }
}
