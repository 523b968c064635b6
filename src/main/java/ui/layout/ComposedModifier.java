package ui.layout;

/** Marks a modifier element that is built in composition; such chains don't count as all-plain. */
public interface ComposedModifier {
}
