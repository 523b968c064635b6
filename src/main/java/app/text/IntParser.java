/*
 * Thin wrappers over Kotlin string functions; every comparison here is case-sensitive, since each
 * call passes ignoreCase false.
 */
package app.text;

import kotlin.text.StringsKt;

/** kotlin.text.StringsKt number parsing, startsWith and replace under the callers' names. */
public final class IntParser {

    public static boolean startsWith(String s, String prefix) {
        return StringsKt.startsWith(s, prefix, false);
    }

    public static String replace(String s, String oldValue, String newValue) {
        return StringsKt.replace(s, oldValue, newValue, false);
    }

    /**
     * Returns null rather than throwing for text that is not an int, e.g. "12a" or "3000000000",
     * which overflows.
     */
    public static Integer toIntOrNull(String s) {
        return StringsKt.toIntOrNull(s);
    }

    public static Integer parse(String s) {
        return StringsKt.toIntOrNull(s);
    }

    public static Long parseLongOrNull(String s) {
        return StringsKt.toLongOrNull(s);
    }
}
