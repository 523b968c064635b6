/*
 * Walks the node chain one step at a time and reads map.head only on the first step, so a head set
 * after construction is still seen. As a ModificationListener it steps back off a removed node,
 * and the walk resumes from there.
 */
package collections;

import java.util.Iterator;

/** Walks a LinkedEntryMap from its head, also reaching nodes added at the tail meanwhile. */
public class SafeIterator implements Iterator, ModificationListener {
    public final LinkedEntryMap map;
    public Node current;
    public boolean beforeStart = true;

    public SafeIterator(LinkedEntryMap map) {
        this.map = map;
    }

    @Override
    public boolean hasNext() {
        // Before the first step, only the head counts. After it, more remains only while the
        // current node has a successor, so a node appended after current is still reached.
        return beforeStart ? map.head != null : current != null && current.next != null;
    }

    @Override
    public Object next() {
        current = beforeStart ? map.head : current != null ? current.next : null;
        beforeStart = false;
        return current;
    }

    @Override
    public void onNodeRemoved(Node node) {
        if (node == current) {
            // next() then returns prev.next. When there is no prev, beforeStart is set again so
            // the walk restarts from map.head.
            current = current.prev;
            beforeStart = current == null;
        }
    }
}
