package collections;

import java.util.Iterator;

/**
 * Walks the nodes from start to end (direction 0: along next, else along prev), stepping past
 * nodes removed meanwhile; nodes added after end are not visited.
 */
public class EntryIterator implements Iterator, ModificationListener {
    public Node next;
    public Node end;
    public final int direction;

    public EntryIterator(Node start, Node end, int direction) {
        this.next = start;
        this.end = end;
        this.direction = direction;
    }

    private Node forward(Node node) {
        return direction == 0 ? node.next : node.prev;
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    @Override
    public Object next() {
        Node result = next;
        next = next == end || end == null ? null : forward(next);
        return result;
    }

    @Override
    public void onNodeRemoved(Node node) {
        if (end == node && node == next) {
            next = null;
            end = null;
        }
        if (end == node) end = direction == 0 ? end.prev : end.next;
        if (next == node) next = next == end || end == null ? null : forward(next);
    }
}
