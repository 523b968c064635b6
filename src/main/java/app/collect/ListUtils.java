/*
 * chunked, plus and plusElement copy the Kotlin result into a new ArrayList so callers can hold or
 * change it as one; the other three return the library's result as it is.
 */
package app.collect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import kotlin.collections.CollectionsKt;

/** kotlin.collections.CollectionsKt operations whose callers hold the result as an ArrayList; chunked takes the size first. */
public final class ListUtils {

    public static ArrayList chunked(int size, Iterable iterable) {
        return new ArrayList(CollectionsKt.chunked(iterable, size));
    }

    public static ArrayList plus(Collection collection, Iterable elements) {
        return new ArrayList(CollectionsKt.plus(collection, elements));
    }

    /**
     * Uses the single-element overload, so an Iterable argument is added as one element.
     */
    public static ArrayList plusElement(Collection collection, Object element) {
        return new ArrayList(CollectionsKt.plus(collection, element));
    }

    public static Set toSet(Iterable iterable) {
        return CollectionsKt.toSet(iterable);
    }

    /**
     * An empty list for null, else a one-element list.
     */
    public static List listOfNotNull(Object element) {
        return CollectionsKt.listOfNotNull(element);
    }

    public static Object lastOrNull(List list) {
        return CollectionsKt.lastOrNull(list);
    }
}
