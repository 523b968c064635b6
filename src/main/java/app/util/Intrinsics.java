/*
 * Adapts Kotlin's runtime checks to a name-first argument order. The main method of each group
 * swaps the arguments and calls kotlin.jvm.internal.Intrinsics, and each alias in that group calls
 * the main method. The groups are parameter null checks, returned-value null checks, plain
 * not-null checks, equality and the lateinit failure. A null value leads to a
 * NullPointerException, and a non-null value passes without effect.
 */
package app.util;

/**
 * Kotlin's null and equality checks (kotlin.jvm.internal.Intrinsics) with the project's argument
 * order: every check takes the name first, then the value.
 */
public final class Intrinsics {
    /**
     * Private: the class offers only static methods.
     */
    private Intrinsics() {
    }

    /**
     * Swaps the arguments into Kotlin's (value, name) order; called with Kotlin's order instead,
     * the name would become the checked value.
     */
    public static void checkNotNullParameter(String name, Object value) { kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, name); }
    public static void checkParameter(String name, Object value) { checkNotNullParameter(name, value); }
    public static void checkParameterNotNull(String name, Object value) { checkNotNullParameter(name, value); }
    public static void requireParameter(String name, Object value) { checkNotNullParameter(name, value); }
    public static void checkParam(String name, Object value) { checkNotNullParameter(name, value); }
    /**
     * Forwards to checkNotNullParameter, like the aliases above it.
     */
    public static void f(String name, Object value) { checkNotNullParameter(name, value); }

    /**
     * Same argument swap as for parameters; Kotlin's message refers to an expression's value when
     * it throws.
     */
    public static void checkNotNullExpressionValue(String name, Object value) { kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, name); }
    public static void checkExpression(String name, Object value) { checkNotNullExpressionValue(name, value); }
    public static void checkExpressionNotNull(String name, Object value) { checkNotNullExpressionValue(name, value); }
    public static void checkNotNullValue(String name, Object value) { checkNotNullExpressionValue(name, value); }
    public static void requireResult(String name, Object value) { checkNotNullExpressionValue(name, value); }
    /**
     * Forwards to checkNotNullExpressionValue.
     */
    public static void e(String name, Object value) { checkNotNullExpressionValue(name, value); }

    public static void checkNotNull(Object value) { kotlin.jvm.internal.Intrinsics.checkNotNull(value); }
    /**
     * When value is null, name becomes the NullPointerException message.
     */
    public static void checkNotNull(String name, Object value) { kotlin.jvm.internal.Intrinsics.checkNotNull(value, name); }
    public static void requireNonNull(Object value) { checkNotNull(value); }

    /**
     * Two nulls are equal, one null is not, and otherwise a.equals(b) decides.
     */
    public static boolean areEqual(Object a, Object b) { return kotlin.jvm.internal.Intrinsics.areEqual(a, b); }
    /**
     * Forwards to areEqual.
     */
    public static boolean b(Object a, Object b) { return areEqual(a, b); }
    public static boolean objectsEqual(Object a, Object b) { return areEqual(a, b); }
    public static boolean areEqualValues(Object a, Object b) { return areEqual(a, b); }
    /**
     * A null boxed value is never equal; otherwise the two doubles are compared as primitives, so
     * (1.0, 1.0) gives true.
     */
    public static boolean areEqualDouble(Double a, double b) { return kotlin.jvm.internal.Intrinsics.areEqual(a, b); }

    /**
     * Never returns normally: it always throws.
     */
    public static void throwUninitializedPropertyAccessException(String name) { kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException(name); }
    public static void throwUninitialized(String name) { throwUninitializedPropertyAccessException(name); }
    public static void throwUninitializedProperty(String name) { throwUninitializedPropertyAccessException(name); }
}
