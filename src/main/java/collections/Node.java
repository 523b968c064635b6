/*
 * Holds one key and value in a doubly linked chain. Entries are read-only, so setValue always
 * throws. Equality and hashing use only the key and value, never the links.
 */
package collections;

import java.util.Map;

/** One entry of a LinkedEntryMap, linked to the entries before and after it. */
public class Node implements Map.Entry {
    public final Object key;
    public final Object value;
    /**
     * Null past the last node; SafeIterator's hasNext treats a null next as the end of the chain.
     */
    public Node next;
    public Node prev;

    public Node(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public Object setValue(Object value) {
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }

    @Override
    public boolean equals(Object other) {
        // The other object must be a Node. Links are ignored, so two nodes with equal key and
        // value are equal wherever they sit.
        return other instanceof Node && key.equals(((Node) other).key) && value.equals(((Node) other).value);
    }

    @Override
    public int hashCode() {
        // Uses the same XOR that Map.Entry defines, and agrees with equals because both read only
        // key and value.
        return key.hashCode() ^ value.hashCode();
    }
}
