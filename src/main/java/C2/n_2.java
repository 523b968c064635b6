/*
 * Forwards to Kotlin's listOf, so Java code can build a read-only list from varargs.
 */
package C2;

import java.util.List;
import kotlin.collections.CollectionsKt;

/** kotlin.collections.CollectionsKt.listOf (obfuscated): K. */
public final class n_2 {

    /**
     * An empty call gives the empty list; the list keeps the argument order.
     */
    public static <T> List<T> K(T... elements) {
        return CollectionsKt.listOf(elements);
    }
}
