/*
 * Forwards to kotlin.collections; appendAll only delegates to addAll.
 */
package app.collect;

import java.util.Collection;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** kotlin.collections.CollectionsKt list operations under the callers' names. */
public final class ListOps {

    /**
     * True only when the collection changed, so adding elements a set already holds returns false.
     */
    public static boolean addAll(Collection collection, Iterable elements) {
        return CollectionsKt.addAll(collection, elements);
    }

    public static boolean appendAll(Collection collection, Iterable elements) {
        return addAll(collection, elements);
    }

    /**
     * Removes every element the predicate accepts and reports whether any was removed; the list
     * must support removal.
     */
    public static boolean removeAll(List list, Function1 predicate) {
        return CollectionsKt.removeAll(list, predicate);
    }

    public static Object firstOrNull(List list) {
        return CollectionsKt.firstOrNull(list);
    }

    public static List take(Iterable iterable, int n) {
        return CollectionsKt.take(iterable, n);
    }

    public static List drop(Iterable iterable, int n) {
        return CollectionsKt.drop(iterable, n);
    }
}
