package app.collect;

import java.util.List;
import kotlin.collections.CollectionsKt;

/** kotlin.collections collectionSizeOrDefault(10) under the names its callers use: the size of a collection, else 10. */
public final class CollectionUtils {

    public static int collectionSizeOrDefault(Iterable iterable) {
        return CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }

    public static int sizeOrDefault(Iterable iterable) {
        return collectionSizeOrDefault(iterable);
    }

    public static int copyList(Iterable iterable) {
        return collectionSizeOrDefault(iterable);
    }

    public static int capacityFor(Iterable iterable) {
        return collectionSizeOrDefault(iterable);
    }

    public static int sizeHint(Iterable iterable) {
        return collectionSizeOrDefault(iterable);
    }

    public static int sizeOf(Iterable iterable) {
        return collectionSizeOrDefault(iterable);
    }

    public static int expectedSize(Iterable iterable) {
        return collectionSizeOrDefault(iterable);
    }

    public static int estimateSize(Iterable iterable) {
        return collectionSizeOrDefault(iterable);
    }

    public static int collectionSize(Iterable iterable) {
        return collectionSizeOrDefault(iterable);
    }

    public static int rangeSize(Iterable iterable) {
        return collectionSizeOrDefault(iterable);
    }

    public static <T> List<T> listOf(T... elements) {
        return CollectionsKt.listOf(elements);
    }
}
