/*
 * Forwards to Kotlin's Intrinsics, swapping this class's name-then-value order into Intrinsics'
 * value-then-name order. The two parameter checks are the same call, and so are the two expression
 * checks. A failed check throws whatever Intrinsics throws.
 */
package util;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin's Intrinsics under this package's name; the checks take the name first, then the value. */
public final class NullChecks {
    private NullChecks() {
    }

    /**
     * checkNotNullParameter("url", null) fails with a message naming url.
     */
    public static void checkNotNullParameter(String name, Object value) { Intrinsics.checkNotNullParameter(value, name); }
    public static void checkParameter(String name, Object value) { Intrinsics.checkNotNullParameter(value, name); }
    public static void checkNotNullExpressionValue(String name, Object value) { Intrinsics.checkNotNullExpressionValue(value, name); }
    public static void checkExpression(String name, Object value) { Intrinsics.checkNotNullExpressionValue(value, name); }
    public static void checkNotNull(Object value) { Intrinsics.checkNotNull(value); }
    public static boolean areEqual(Object a, Object b) { return Intrinsics.areEqual(a, b); }
}
