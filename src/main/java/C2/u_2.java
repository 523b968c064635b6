/*
 * Forwards to Kotlin's addAll, which adds each element and reports whether the collection changed.
 */
package C2;

import java.util.Collection;
import kotlin.collections.CollectionsKt;

/** kotlin.collections.CollectionsKt.addAll (obfuscated): g0. */
public final class u_2 {

    public static boolean g0(Collection collection, Iterable elements) {
        return CollectionsKt.addAll(collection, elements);
    }
}
