/*
 * Trims strings with Kotlin's trim, which strips leading and trailing Unicode whitespace.
 */
package p2;

import kotlin.text.StringsKt;

/** kotlin.text.StringsKt.trim (obfuscated): K. */
public final class a_2 {

    public static String K(String s) {
        return StringsKt.trim((CharSequence) s).toString();
    }
}
