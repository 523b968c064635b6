/*
 * Both methods forward straight to kotlin.collections; listOf turns its varargs into a read-only
 * list, and an empty one when no elements are passed.
 */
package app.collect;

import java.util.List;
import kotlin.collections.CollectionsKt;

/** kotlin.collections collectionSizeOrDefault(10): the size of a collection, else 10. */
public final class CollectionUtils {

    public static int collectionSizeOrDefault(Iterable iterable) {
        return CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }

    public static <T> List<T> listOf(T... elements) {
        return CollectionsKt.listOf(elements);
    }
}
