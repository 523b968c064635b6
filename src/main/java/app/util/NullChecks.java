/*
 * Another layer of aliases over Intrinsics: every method calls the matching name-first method
 * there, so the results and exceptions are those of Kotlin's checks. The two checkValue overloads
 * differ: with a name, it checks an expression's value; without one, it is a plain not-null check.
 */
package app.util;

/** Another name for {@link Intrinsics}, with its own spellings; the name comes first, then the value. */
public final class NullChecks {
    /**
     * Private, so the class only serves its static forwarders.
     */
    private NullChecks() {
    }

    /**
     * Throws NullPointerException naming the parameter when value is null.
     */
    public static void checkParameter(String name, Object value) { Intrinsics.checkNotNullParameter(name, value); }
    public static void checkNotNullParameter(String name, Object value) { Intrinsics.checkNotNullParameter(name, value); }
    public static void checkParameterNotNull(String name, Object value) { Intrinsics.checkNotNullParameter(name, value); }
    public static void requireParam(String name, Object value) { Intrinsics.checkNotNullParameter(name, value); }
    public static void checkParam(String name, Object value) { Intrinsics.checkNotNullParameter(name, value); }

    /**
     * Same shape, with Kotlin's message for a returned value instead of a parameter.
     */
    public static void checkNotNullExpressionValue(String name, Object value) { Intrinsics.checkNotNullExpressionValue(name, value); }
    public static void checkExpressionNotNull(String name, Object value) { Intrinsics.checkNotNullExpressionValue(name, value); }
    public static void checkExpression(String name, Object value) { Intrinsics.checkNotNullExpressionValue(name, value); }
    public static void checkValue(String name, Object value) { Intrinsics.checkNotNullExpressionValue(name, value); }
    public static void checkResult(String name, Object value) { Intrinsics.checkNotNullExpressionValue(name, value); }
    public static void requireResult(String name, Object value) { Intrinsics.checkNotNullExpressionValue(name, value); }

    /**
     * No name is passed, so the exception carries Kotlin's default message.
     */
    public static void checkValue(Object value) { Intrinsics.checkNotNull(value); }
    public static void requireValue(Object value) { Intrinsics.checkNotNull(value); }
    public static void checkNotNull(Object value) { Intrinsics.checkNotNull(value); }

    /**
     * True for two nulls or when a.equals(b) holds; false when only one side is null.
     */
    public static boolean areEqual(Object a, Object b) { return Intrinsics.areEqual(a, b); }

    /**
     * Always throws UninitializedPropertyAccessException.
     */
    public static void throwUninitialized(String name) { Intrinsics.throwUninitializedPropertyAccessException(name); }
}
