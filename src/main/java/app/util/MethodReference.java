package app.util;

import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Kotlin's FunctionReferenceImpl under this name: the base of a function reference, bound to
 * receiver or not. The last argument of the bound form is not used.
 */
public class MethodReference extends FunctionReferenceImpl {
    public MethodReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    public MethodReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int unused) {
        super(arity, receiver, owner, name, signature, flags);
    }
}
