/*
 * Static forwards to Kotlin's StringsKt. N fixes startsWith to case-sensitive, and the others hand
 * their arguments through unchanged.
 */
package X2;

import kotlin.text.StringsKt;

/** kotlin.text.StringsKt (obfuscated): N startsWith, L regionMatches, P toIntOrNull. */
public final class q_2 {

    public static boolean N(String s, String prefix) {
        return StringsKt.startsWith(s, prefix, false);
    }

    public static boolean L(String s, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase) {
        return StringsKt.regionMatches(s, thisOffset, other, otherOffset, length, ignoreCase);
    }

    /**
     * Returns null rather than throwing when s is not a valid int.
     */
    public static Integer P(String s) {
        return StringsKt.toIntOrNull(s);
    }
}
