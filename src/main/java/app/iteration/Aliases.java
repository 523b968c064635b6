package app.iteration;

import app.maps.AppHolder;
import app.util2.Pair2;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks an ordered set from its first element: the map gives each element its links, a Pair2 of
 * the elements before (first) and after (second) it.
 */
public final class Aliases implements Iterator {
    public Object next;
    public final AppHolder map;
    public int index;

    public Aliases(Object first, AppHolder map) {
        this.next = first;
        this.map = map;
    }

    @Override
    public final boolean hasNext() {
        return index < map.size;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object result = next;
        index++;
        next = ((Pair2) map.entries.get(result)).second;
        return result;
    }
}
