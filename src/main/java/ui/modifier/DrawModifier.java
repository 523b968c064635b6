/*
 * Marker type for modifier elements that draw, such as backgrounds.
 */
package ui.modifier;

public interface DrawModifier extends ModifierElement {
}
