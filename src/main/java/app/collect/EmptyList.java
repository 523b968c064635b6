/*
 * One shared instance; size is always 0, so AbstractList's iterator, contains and equals all see
 * an empty list, and get throws for every index.
 */
package app.collect;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.RandomAccess;

/** kotlin.collections.EmptyList: the shared empty read-only list. */
public final class EmptyList extends AbstractList implements RandomAccess, Serializable {

    public static final EmptyList INSTANCE = new EmptyList();

    public static final EmptyList a = INSTANCE;

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }

    @Override
    public int size() {
        return 0;
    }
}
