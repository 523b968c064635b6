/*
 * Top node of a tree. copy builds a new root with the same rootId and modifier and adds a copy of
 * each child, so changing the copy's children list leaves the original's list unchanged.
 */
package ui.layout;

import ui.modifier.EmittableContainer;
import ui.modifier.EmptyModifier;
import ui.modifier.LayoutNode;
import ui.modifier.Modifier;

/** The root node of a built tree; rootId is the deepest nesting its children may reach. */
public final class LayoutRoot extends EmittableContainer {
    public final int rootId;
    public Modifier modifier = EmptyModifier.EMPTY;

    public LayoutRoot(int rootId) {
        super(rootId, 0);
        this.rootId = rootId;
    }

    @Override
    public final Modifier getModifier() {
        return this.modifier;
    }

    @Override
    public final void setModifier(Modifier modifier) {
        this.modifier = modifier;
    }

    @Override
    public final LayoutNode copy() {
        LayoutRoot root = new LayoutRoot(this.rootId);
        // The modifier object is shared, not copied. Each child is copied by its own copy method,
        // so the copy goes only as deep as those methods go.
        root.modifier = this.modifier;
        for (Object child : this.children) {
            root.children.add(((LayoutNode) child).copy());
        }
        return root;
    }
}
