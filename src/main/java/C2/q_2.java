package C2;

import kotlin.collections.CollectionsKt;

/** kotlin.collections collectionSizeOrDefault (obfuscated): e0 is the size of a collection, else 10. */
public final class q_2 {

    public static int e0(Iterable iterable) {
        return CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }
}
