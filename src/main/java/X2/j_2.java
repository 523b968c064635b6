package X2;

import java.util.List;
import kotlin.text.StringsKt;

/**
 * kotlin.text.StringsKt (obfuscated): o0 take (count first), j0 startsWith(char), R contains, m0 substringAfterLast,
 * Z indexOfAny, Y and g0 the short forms of indexOf$default and split$default (mask bit 2 start index, 4 ignoreCase /
 * limit at its default), c0 regionMatchesImpl, e0 requireNonNegativeLimit, a0 isBlank.
 */
public final class j_2 {

    public static String o0(int n, String s) {
        return StringsKt.take(s, n);
    }

    public static boolean j0(String s, char c) {
        return StringsKt.startsWith(s, c, false);
    }

    public static boolean R(CharSequence s, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(s, other, ignoreCase);
    }

    public static String m0(String s, char delimiter, String missingDelimiterValue) {
        return StringsKt.substringAfterLast(s, delimiter, missingDelimiterValue);
    }

    public static int Z(CharSequence s, char[] chars, int startIndex, boolean ignoreCase) {
        return StringsKt.indexOfAny(s, chars, startIndex, ignoreCase);
    }

    public static int Y(CharSequence s, String string, int startIndex, boolean ignoreCase, int mask) {
        return StringsKt.indexOf(s, string, (mask & 2) != 0 ? 0 : startIndex, (mask & 4) == 0 && ignoreCase);
    }

    public static List<String> g0(String s, char[] delimiters, int limit, int mask) {
        return StringsKt.split(s, delimiters, false, (mask & 4) != 0 ? 0 : limit);
    }

    public static boolean c0(CharSequence s, int thisOffset, CharSequence other, int otherOffset, int length, boolean ignoreCase) {
        return StringsKt.regionMatchesImpl(s, thisOffset, other, otherOffset, length, ignoreCase);
    }

    public static void e0(int limit) {
        StringsKt.requireNonNegativeLimit(limit);
    }

    public static boolean a0(String s) {
        return StringsKt.isBlank(s);
    }
}
