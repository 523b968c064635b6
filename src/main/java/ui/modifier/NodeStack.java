/*
 * Tracks the node under construction while a layout tree is built from its root. push saves the
 * current node and descends into a new one, and pop returns to the saved parent. getChildren
 * exposes the current node's child list, which only EmittableContainer nodes have. reset clears
 * the saved parents and the root's children and starts again at the root.
 */
package ui.modifier;

import ui.layout.LayoutRoot;

import java.util.ArrayList;

public final class NodeStack {
    public final LayoutRoot root;
    public final ArrayList stack;
    public Object current;

    public NodeStack(LayoutRoot layoutRoot) {
        this.root = layoutRoot;
        this.stack = new ArrayList();
        this.current = layoutRoot;
        int rootId = layoutRoot.rootId;
    }

    public final void reset() {
        this.stack.clear();
        this.current = this.root;
        this.root.children.clear();
    }

    public final void push(Object obj) {
        this.stack.add(this.current);
        this.current = obj;
    }

    public final ArrayList getChildren() {
        LayoutNode layoutNode = (LayoutNode) this.current;
        if (layoutNode instanceof EmittableContainer) {
            return ((EmittableContainer) layoutNode).children;
        }
        throw new IllegalStateException("Current node cannot accept children");
    }

    public final void pop() {
        ArrayList arrayList = this.stack;
        if (arrayList.isEmpty()) {
            // Calling pop without a matching push fails here.
            throw new IllegalStateException("Check failed.".toString());
        }
        this.current = arrayList.remove(arrayList.size() - 1);
    }
}
