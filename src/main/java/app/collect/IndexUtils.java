/*
 * Each method forwards to kotlin.collections; listOf, asList and fromArray all call listOf on the
 * varargs for a read-only list, while toArrayList gives a mutable ArrayList.
 */
package app.collect;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;

/** kotlin.collections list helpers: index overflow, last index and lists made from arrays. */
public final class IndexUtils {

    public static void throwIndexOverflow() {
        CollectionsKt.throwIndexOverflow();
    }

    /**
     * Size minus one, so -1 for an empty list.
     */
    public static int lastIndex(List list) {
        return CollectionsKt.getLastIndex(list);
    }

    public static <T> List<T> listOf(T... elements) {
        return CollectionsKt.listOf(elements);
    }

    public static <T> List<T> asList(T... elements) {
        return CollectionsKt.listOf(elements);
    }

    public static <T> List<T> fromArray(T... elements) {
        return CollectionsKt.listOf(elements);
    }

    public static <T> ArrayList<T> toArrayList(T... elements) {
        return CollectionsKt.arrayListOf(elements);
    }
}
