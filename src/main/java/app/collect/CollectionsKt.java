/*
 * Static pass-throughs to kotlin.collections.CollectionsKt for Java callers, several reachable
 * under a second name that only delegates (firstItemOrNull, t0, F0, B0, plusElement, the
 * size-first chunked). The generic element methods cast the Kotlin result to whatever T the caller
 * expects without a check, so a mismatch surfaces only where the caller uses the value.
 * joinToString alone adds logic, picking defaults from its mask.
 */
package app.collect;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import kotlin.jvm.functions.Function1;

/**
 * kotlin.collections.CollectionsKt under the callers' names. Element results are typed by the caller;
 * getOrNull and one chunked take the number first; joinToString is the short form of joinToString$default
 * (bits of mask: 1 separator, 2 prefix, 4 postfix, 32 transform left at their defaults).
 */
public final class CollectionsKt {

    /**
     * Throws NoSuchElementException on an empty iterable; firstOrNull below returns null instead.
     */
    public static <T> T first(Iterable<?> iterable) {
        return (T) kotlin.collections.CollectionsKt.first(iterable);
    }

    public static <T> T firstOrNull(Iterable<?> iterable) {
        return (T) kotlin.collections.CollectionsKt.firstOrNull(iterable);
    }

    public static <T> T firstItemOrNull(Iterable<?> iterable) {
        return firstOrNull(iterable);
    }

    public static <T> T last(Iterable<?> iterable) {
        return (T) kotlin.collections.CollectionsKt.last(iterable);
    }

    public static <T> T t0(Iterable<?> iterable) {
        return last(iterable);
    }

    public static <T> T lastOrNull(Iterable<?> iterable) {
        return (T) kotlin.collections.CollectionsKt.lastOrNull(iterable);
    }

    /**
     * Throws when the iterable is empty or holds more than one element; singleOrNull returns null
     * in both cases.
     */
    public static <T> T single(Iterable<?> iterable) {
        return (T) kotlin.collections.CollectionsKt.single(iterable);
    }

    public static <T> T singleOrNull(Iterable<?> iterable) {
        return (T) kotlin.collections.CollectionsKt.singleOrNull(iterable);
    }

    /**
     * Null for any index outside 0..size-1, negative ones included; e.g. index 3 on a
     * three-element list gives null.
     */
    public static <T> T getOrNull(int index, List<?> list) {
        return (T) kotlin.collections.CollectionsKt.getOrNull(list, index);
    }

    public static boolean contains(Iterable<?> iterable, Object element) {
        return kotlin.collections.CollectionsKt.contains(iterable, element);
    }

    public static <T> List<T> toList(Iterable<? extends T> iterable) {
        return kotlin.collections.CollectionsKt.toList(iterable);
    }

    public static <T> List<T> F0(Iterable<? extends T> iterable) {
        return toList(iterable);
    }

    public static <T> List<T> toMutableList(Collection<? extends T> collection) {
        return kotlin.collections.CollectionsKt.toMutableList(collection);
    }

    public static <T> Set<T> toSet(Iterable<? extends T> iterable) {
        return kotlin.collections.CollectionsKt.toSet(iterable);
    }

    public static <T> HashSet<T> toHashSet(Iterable<? extends T> iterable) {
        return kotlin.collections.CollectionsKt.toHashSet(iterable);
    }

    public static int[] toIntArray(Collection<Integer> collection) {
        return kotlin.collections.CollectionsKt.toIntArray(collection);
    }

    /**
     * Keeps the first occurrence of each element in encounter order, so [2, 1, 2] gives [2, 1].
     */
    public static <T> List<T> distinct(Iterable<? extends T> iterable) {
        return kotlin.collections.CollectionsKt.distinct(iterable);
    }

    /**
     * Both take and drop need n >= 0 or the library throws IllegalArgumentException; with n past
     * the size, take returns every element and drop an empty list.
     */
    public static <T> List<T> take(Iterable<? extends T> iterable, int n) {
        return kotlin.collections.CollectionsKt.take(iterable, n);
    }

    public static <T> List<T> drop(Iterable<? extends T> iterable, int n) {
        return kotlin.collections.CollectionsKt.drop(iterable, n);
    }

    /**
     * size must be positive; the last chunk holds the remainder, e.g. five elements with size 2
     * give [[a, b], [c, d], [e]].
     */
    public static <T> List<List<T>> chunked(Iterable<? extends T> iterable, int size) {
        return kotlin.collections.CollectionsKt.chunked(iterable, size);
    }

    public static <T> List<List<T>> chunked(int size, Iterable<? extends T> iterable) {
        return chunked(iterable, size);
    }

    /**
     * The sort is stable, so elements the comparator ties keep their input order; the input itself
     * is not reordered.
     */
    public static <T> List<T> sortedWith(Iterable<? extends T> iterable, Comparator<? super T> comparator) {
        return kotlin.collections.CollectionsKt.sortedWith(iterable, comparator);
    }

    public static <T> List<T> B0(Iterable<? extends T> iterable, Comparator<? super T> comparator) {
        return sortedWith(iterable, comparator);
    }

    public static List plus(Collection collection, Iterable elements) {
        return kotlin.collections.CollectionsKt.plus(collection, elements);
    }

    public static List plus(Collection collection, Object element) {
        return kotlin.collections.CollectionsKt.plus(collection, element);
    }

    /**
     * Calls the single-element overload explicitly, so an Iterable passed here is appended as one
     * element instead of being spread.
     */
    public static List plusElement(Collection collection, Object element) {
        return kotlin.collections.CollectionsKt.plus(collection, element);
    }

    public static String joinToString(Iterable<?> iterable, CharSequence separator, CharSequence prefix, CharSequence postfix,
            Function1 transform, int mask) {
        // Each mask bit picks the library default over the passed argument; e.g. mask 7 with [1,
        // 2, 3] gives "1, 2, 3" whatever separator, prefix and postfix were passed. A limit of -1
        // turns truncation off, so the "..." marker never appears.
        return kotlin.collections.CollectionsKt.joinToString(iterable, (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix, -1, "...", (mask & 32) != 0 ? null : transform);
    }
}
