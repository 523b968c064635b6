package app.tuple;

/** Kotlin's Pair under this name: first and second. */
public final class Pair<A, B> extends app.core.Pair2<A, B> {
    public Pair(A first, B second) {
        super(first, second);
    }
}
