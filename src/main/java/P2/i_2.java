package P2;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin's Intrinsics under a short name; the checks take the name first, then the value. */
public final class i_2 {
    private i_2() {
    }

    /** checkNotNullParameter. */
    public static void f(String name, Object value) { Intrinsics.checkNotNullParameter(value, name); }
    /** checkNotNullExpressionValue. */
    public static void e(String name, Object value) { Intrinsics.checkNotNullExpressionValue(value, name); }
    /** areEqual. */
    public static boolean b(Object a, Object b) { return Intrinsics.areEqual(a, b); }
    public static boolean a(Double a, double b) { return Intrinsics.areEqual(a, b); }
    /** checkNotNull. */
    public static void c(Object value) { Intrinsics.checkNotNull(value); }
    /** throwUninitializedPropertyAccessException. */
    public static void j(String name) { Intrinsics.throwUninitializedPropertyAccessException(name); }
}
