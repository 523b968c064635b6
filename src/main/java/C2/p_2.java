/*
 * Static forwards to Kotlin list builders and to its overflow throws for index and count loops.
 */
package C2;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;

/** kotlin.collections.CollectionsKt (obfuscated): a0 mutableListOf, Z listOfNotNull(element), W lastIndex, c0/d0 index/count overflow. */
public final class p_2 {

    /**
     * Unlike listOf, the result is a mutable ArrayList.
     */
    public static <T> ArrayList<T> a0(T... elements) {
        return CollectionsKt.arrayListOf(elements);
    }

    /**
     * A null element gives an empty list, anything else a one-element list.
     */
    public static <T> List<T> Z(T element) {
        return CollectionsKt.listOfNotNull(element);
    }

    /**
     * size minus one, so an empty list gives -1.
     */
    public static int W(List list) {
        return CollectionsKt.getLastIndex(list);
    }

    public static void c0() {
        CollectionsKt.throwIndexOverflow();
    }

    public static void d0() {
        CollectionsKt.throwCountOverflow();
    }
}
