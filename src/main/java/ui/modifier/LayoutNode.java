/*
 * Contract for layout nodes, which can be copied and have a settable modifier.
 */
package ui.modifier;

public interface LayoutNode {
    LayoutNode copy();

    Modifier getModifier();

    void setModifier(Modifier modifier);
}
