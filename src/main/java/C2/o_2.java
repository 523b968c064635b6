/*
 * Static forwards to Kotlin collection helpers for Java callers; w0, x0 and G0 hand back a new
 * ArrayList the caller may change, while the others return whatever the Kotlin call returns.
 */
package C2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * kotlin.collections.CollectionsKt (obfuscated): w0/x0 plus, p0 firstOrNull, u0 lastOrNull, y0 single, l0 drop,
 * C0 take, G0 toMutableList, I0 toSet, k0 distinct, E0 toIntArray, s0 short joinToString$default.
 */
public final class o_2 {

    /**
     * plus builds the joined list, and it is then copied into a fresh ArrayList, so adding to the
     * result never touches the collection passed in.
     */
    public static ArrayList w0(Collection collection, Iterable elements) {
        return new ArrayList(CollectionsKt.plus(collection, elements));
    }

    public static ArrayList x0(Collection collection, Object element) {
        return new ArrayList(CollectionsKt.plus(collection, element));
    }

    /**
     * Gives null on an empty list instead of throwing.
     */
    public static Object p0(List list) {
        return CollectionsKt.firstOrNull(list);
    }

    public static Object u0(List list) {
        return CollectionsKt.lastOrNull(list);
    }

    /**
     * Throws on an empty list and on a list of two or more elements.
     */
    public static Object y0(List list) {
        return CollectionsKt.single(list);
    }

    /**
     * A negative n throws IllegalArgumentException; an n past the end gives an empty list.
     */
    public static List l0(Iterable iterable, int n) {
        return CollectionsKt.drop(iterable, n);
    }

    public static List C0(Iterable iterable, int n) {
        return CollectionsKt.take(iterable, n);
    }

    /**
     * A shallow copy: the elements are shared, the list is new.
     */
    public static ArrayList G0(Collection collection) {
        return new ArrayList(collection);
    }

    public static Set I0(Iterable iterable) {
        return CollectionsKt.toSet(iterable);
    }

    public static List k0(Iterable iterable) {
        return CollectionsKt.distinct(iterable);
    }

    public static int[] E0(Collection<Integer> collection) {
        return CollectionsKt.toIntArray(collection);
    }

    /** Bits of mask: 1 separator, 2 prefix, 4 postfix, 32 transform left at their defaults. */
    public static String s0(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) {
        return app.collect.CollectionsKt.joinToString(iterable, separator, prefix, postfix, transform, mask);
    }
}
