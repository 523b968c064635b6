package core;

/** Kotlin's Pair under this name: first and second. */
public final class ValuePair<A, B> extends app.core.Pair2<A, B> {
    public ValuePair(A first, B second) {
        super(first, second);
    }
}
