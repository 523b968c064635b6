/*
 * Forwards every call unchanged to Intrinsics, so each spelling behaves like the others in its
 * group: null checks for a parameter, null checks for a returned value, plain not-null checks,
 * null-safe equality and the lateinit failure.
 */
package app.util;

/** Another name for {@link Intrinsics}, with its own spellings; the name comes first, then the value. */
public final class Checks {
    /**
     * Private, so the class only serves its static forwarders.
     */
    private Checks() {
    }

    /**
     * Null-safe: two nulls are equal, null against non-null is not, and otherwise a.equals(b)
     * decides; for example equal("x", "x") is true.
     */
    public static boolean areEqual(Object a, Object b) { return Intrinsics.areEqual(a, b); }
    public static boolean equalsValue(Object a, Object b) { return Intrinsics.areEqual(a, b); }
    public static boolean equal(Object a, Object b) { return Intrinsics.areEqual(a, b); }

    /**
     * Throws NullPointerException naming the parameter when value is null, and returns quietly
     * otherwise.
     */
    public static void checkParameterNotNull(String name, Object value) { Intrinsics.checkNotNullParameter(name, value); }
    public static void checkParameter(String name, Object value) { Intrinsics.checkNotNullParameter(name, value); }
    public static void parameterNotNull(String name, Object value) { Intrinsics.checkNotNullParameter(name, value); }
    public static void requireParam(String name, Object value) { Intrinsics.checkNotNullParameter(name, value); }

    /**
     * Same shape as the parameter checks, but Kotlin's message speaks of an expression's value
     * rather than a parameter.
     */
    public static void valueNotNull(String name, Object value) { Intrinsics.checkNotNullExpressionValue(name, value); }
    public static void requireExpression(String name, Object value) { Intrinsics.checkNotNullExpressionValue(name, value); }
    public static void checkExpression(String name, Object value) { Intrinsics.checkNotNullExpressionValue(name, value); }
    public static void checkResult(String name, Object value) { Intrinsics.checkNotNullExpressionValue(name, value); }
    public static void checkExpressionNotNull(String name, Object value) { Intrinsics.checkNotNullExpressionValue(name, value); }
    public static void checkExpressionValue(String name, Object value) { Intrinsics.checkNotNullExpressionValue(name, value); }
    public static void requireValue(String name, Object value) { Intrinsics.checkNotNullExpressionValue(name, value); }

    public static void checkNotNull(Object value) { Intrinsics.checkNotNull(value); }
    /**
     * Like the one-argument form, but name becomes the exception message.
     */
    public static void checkNotNull(String name, Object value) { Intrinsics.checkNotNull(name, value); }
    public static void requireNonNull(Object value) { Intrinsics.checkNotNull(value); }

    /**
     * Always throws UninitializedPropertyAccessException for the named lateinit property.
     */
    public static void throwUninitialized(String name) { Intrinsics.throwUninitializedPropertyAccessException(name); }
}
