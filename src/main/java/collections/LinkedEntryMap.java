/*
 * Keeps entries in a doubly linked list between head and tail and finds them by a linear key scan.
 * It registers each iterator it hands out, so that removal can notify them. toString, equals and
 * hashCode all walk the list through iterator(), so each call registers another iterator in the
 * weak map.
 */
package collections;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class LinkedEntryMap implements Iterable {

    public Node head;

    public Node tail;

    public int size = 0;

    // Live iterators, told about every removed node so they can step past it.
    public final WeakHashMap<ModificationListener, Boolean> iterators = new WeakHashMap<>();

    public Node findNode(Object key) {
        Node x = head;
        // Matches with equals on the stored key, so the first matching node wins; returns null
        // when none matches.
        while (x != null && !x.key.equals(key)) {
            x = x.next;
        }
        return x;
    }

    public Object remove(Object key) {
        Node current = findNode(key);
        if (current == null) {
            return null;
        }

        size--;

        // Listeners are told before unlinking, while the node's prev and next links are still
        // intact.
        if (!iterators.isEmpty()) {
            Set<ModificationListener> listeners = iterators.keySet();
            for (ModificationListener listener : listeners) {
                listener.onNodeRemoved(current);
            }
        }

        Node prev = current.prev;
        if (prev != null) {
            prev.next = current.next;
        } else {
            // Removing the first node moves head to its successor, and removing the last moves
            // tail back. A single-node list therefore ends with both null.
            head = current.next;
        }

        Node next = current.next;
        if (next != null) {
            next.prev = prev;
        } else {
            tail = prev;
        }

        current.prev = null;
        current.next = null;

        return current.value;
    }

    @Override
    public final Iterator iterator() {
        EntryIterator entryIterator = new EntryIterator(head, tail, 0);
        // Weak keys let an iterator drop out of the map once it is unreachable, with no close call
        // needed.
        iterators.put(entryIterator, false);
        return entryIterator;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator it = iterator();

        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            sb.append(e.toString());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }

        sb.append("]");

        return sb.toString();
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof LinkedEntryMap)) {
            return false;
        } else if (size != ((LinkedEntryMap) other).size) {
            return false;
        } else {
            // Entries are compared pairwise in list order, so the same entries in a different
            // order are unequal.
            Iterator iterator = iterator();
            Iterator iterator2 = ((LinkedEntryMap) other).iterator();
            while (iterator.hasNext() && iterator2.hasNext()) {
                Object keyValue1 = iterator.next();
                Object keyValue2 = iterator2.next();
                if ((keyValue1 != null || keyValue2 != null) && (keyValue1 == null || !keyValue1.equals(keyValue2))) {
                    return false;
                }
            }
            return !iterator.hasNext() && !iterator2.hasNext();
        }
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        Iterator iterator = iterator();
        while (iterator.hasNext()) {
            // Summing the entry hashes makes the result independent of order.
            hash += iterator.next().hashCode();
        }
        return hash;
    }
}
