/*
 * Forwards to kotlin.collections, with several aliases calling the same function: listOf, of,
 * asList and K all build a read-only list; setOf, asSet and createSetIfEmpty build a read-only
 * set. copyBytes lays a default mask over copyInto, and zeroize overwrites a byte array in place.
 */
package app.collect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

/** kotlin.collections list, set and array helpers (CollectionsKt, SetsKt, ArraysKt) under the callers' names. */
public final class Lists {

    public static <T> List<T> listOf(T... elements) {
        return CollectionsKt.listOf(elements);
    }

    public static <T> List<T> of(T... elements) {
        return CollectionsKt.listOf(elements);
    }

    public static <T> List<T> asList(T... elements) {
        return CollectionsKt.listOf(elements);
    }

    public static <T> List<T> K(T... elements) {
        return CollectionsKt.listOf(elements);
    }

    /**
     * Duplicates collapse to the first occurrence and iteration follows argument order, e.g. (b,
     * a, b) gives {b, a}.
     */
    public static <T> Set<T> setOf(T... elements) {
        return SetsKt.setOf(elements);
    }

    public static <T> Set<T> toSet(T[] elements) {
        return ArraysKt.toSet(elements);
    }

    public static <T> Set<T> asSet(T... elements) {
        return SetsKt.setOf(elements);
    }

    public static <T> Set<T> createSetIfEmpty(T... elements) {
        return SetsKt.setOf(elements);
    }

    public static List plus(Collection list, Iterable elements) {
        return CollectionsKt.plus(list, elements);
    }

    public static List plus(Collection list, Object element) {
        return CollectionsKt.plus(list, element);
    }

    /**
     * Copies into a fresh ArrayList, so later changes do not touch the argument.
     */
    public static ArrayList toMutableList(Collection list) {
        return new ArrayList(list);
    }

    public static List sorted(Iterable list) {
        return CollectionsKt.sorted(list);
    }

    /**
     * Copies source[startIndex, endIndex) into destination from destinationOffset and returns
     * destination; invalid ranges throw.
     */
    public static byte[] copyInto(byte[] source, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
        return ArraysKt.copyInto(source, destination, destinationOffset, startIndex, endIndex);
    }

    /** Same as copyInto for int arrays, with the arrays last. */
    public static int[] copyInto(int destinationOffset, int startIndex, int endIndex, int[] source, int[] destination) {
        return ArraysKt.copyInto(source, destination, destinationOffset, startIndex, endIndex);
    }

    /** copyInto with a mask of the arguments left at their defaults: 2 offset 0, 4 start 0, 8 end = source size. */
    public static byte[] copyBytes(byte[] source, byte[] destination, int destinationOffset, int startIndex, int endIndex, int mask) {
        // Bits 2, 4 and 8 each swap one argument for its default; e.g. mask 14 copies all of
        // source to the start of destination whatever offset and range were passed.
        return copyInto(source, destination, (mask & 2) != 0 ? 0 : destinationOffset, (mask & 4) != 0 ? 0 : startIndex,
                (mask & 8) != 0 ? source.length : endIndex);
    }

    public static byte[] copyIntoDefault(byte[] source, byte[] destination, int destinationOffset, int startIndex, int endIndex, int mask) {
        return copyBytes(source, destination, destinationOffset, startIndex, endIndex, mask);
    }

    /**
     * Every byte becomes 0; the array keeps its length.
     */
    public static void zeroize(byte[] array) {
        Arrays.fill(array, (byte) 0);
    }
}
