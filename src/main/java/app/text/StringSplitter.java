/*
 * Holds no state: each method forwards to one StringsKt call. The aliases trimText, normalizeText,
 * truncate, prefix, firstChars, containsChar and normalizeChars give the same results as the
 * methods they call.
 */
package app.text;

import java.util.List;
import kotlin.text.StringsKt;

/**
 * kotlin.text.StringsKt under the callers' names. take, truncate, prefix, firstChars, takeLast and drop take
 * the count first. split and indexOf are the short forms of split$default / indexOf$default: a mask bit
 * (4 for the limit, 2 for the start index) leaves that argument at its default.
 */
public final class StringSplitter {

    public static boolean isBlank(String s) {
        return StringsKt.isBlank(s);
    }

    public static CharSequence trim(String s) {
        return StringsKt.trim((CharSequence) s);
    }

    public static CharSequence trimText(String s) {
        return trim(s);
    }

    public static CharSequence normalizeText(String s) {
        return trim(s);
    }

    /**
     * Strips only trailing copies of c: trimEnd("a//", '/') gives "a".
     */
    public static String trimEnd(String s, char c) {
        return StringsKt.trimEnd(s, c);
    }

    /**
     * The argument order is swapped when calling StringsKt; a negative n makes StringsKt throw
     * IllegalArgumentException.
     */
    public static String take(int n, String s) {
        return StringsKt.take(s, n);
    }

    public static String truncate(int n, String s) {
        return take(n, s);
    }

    public static String prefix(int n, String s) {
        return take(n, s);
    }

    public static String firstChars(int n, String s) {
        return take(n, s);
    }

    public static String takeLast(int n, String s) {
        return StringsKt.takeLast(s, n);
    }

    public static String drop(int n, String s) {
        return StringsKt.drop(s, n);
    }

    public static boolean contains(String s, String other, boolean ignoreCase) {
        return StringsKt.contains(s, other, ignoreCase);
    }

    public static boolean contains(String s, char c) {
        return StringsKt.contains(s, c, false);
    }

    public static boolean containsChar(String s, char c) {
        return contains(s, c);
    }

    public static boolean startsWithChar(String s, char c) {
        return StringsKt.startsWith(s, c, false);
    }

    public static boolean endsWith(String s, char c) {
        return StringsKt.endsWith(s, c, false);
    }

    /**
     * With mask 2 the start index is ignored: indexOf("a,b", ',', 5, 2) searches from 0 and gives
     * 1, while mask 0 searches from 5 and gives -1.
     */
    public static int indexOf(String s, char c, int startIndex, int mask) {
        return StringsKt.indexOf(s, c, (mask & 2) != 0 ? 0 : startIndex, false);
    }

    /**
     * With mask 4 the limit becomes 0, which means no limit; split("a,b,c", {','}, 2, 0) gives
     * ["a", "b,c"].
     */
    public static List<String> split(String s, char[] delimiters, int limit, int mask) {
        return StringsKt.split(s, delimiters, false, (mask & 4) != 0 ? 0 : limit);
    }

    public static List<String> split(String s, String[] delimiters) {
        return StringsKt.split(s, delimiters, false, 0);
    }

    /**
     * Without the delimiter this returns s itself: substringAfter("abc", '/') is "abc", while
     * "a/b/c" gives "b/c".
     */
    public static String substringAfter(String s, char delimiter) {
        return StringsKt.substringAfter(s, delimiter, s);
    }

    /**
     * Splits at the last delimiter: "a/b/c" with '/' gives "c"; without a delimiter it returns the
     * caller's fallback.
     */
    public static String substringAfterLast(String s, char delimiter, String missingDelimiterValue) {
        return StringsKt.substringAfterLast(s, delimiter, missingDelimiterValue);
    }

    public static String normalizeChars(String s, char delimiter, String missingDelimiterValue) {
        return substringAfterLast(s, delimiter, missingDelimiterValue);
    }

    /** The check split(regex, limit) makes before splitting. */
    public static void checkIndex(int limit) {
        // Rejects a negative limit; 0, which means no limit, passes.
        StringsKt.requireNonNegativeLimit(limit);
    }
}
