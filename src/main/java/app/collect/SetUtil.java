/*
 * Copies a set into a new LinkedHashSet, appends one element and returns the copy, leaving the
 * input set unchanged.
 */
package app.collect;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class SetUtil {
    public static LinkedHashSet withElement(Set set, Object obj) {
        LinkedHashSet linkedHashSet = new LinkedHashSet(MapsKt.mapCapacity(set.size() + 1));
        linkedHashSet.addAll(set);
        linkedHashSet.add(obj);
        return linkedHashSet;
    }
}
