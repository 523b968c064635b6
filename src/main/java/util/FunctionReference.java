package util;

import kotlin.jvm.internal.FunctionReferenceImpl;

/** Kotlin's FunctionReferenceImpl under this name: the base of an unbound function reference. */
public class FunctionReference extends FunctionReferenceImpl {
    public FunctionReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
