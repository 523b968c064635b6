package app.core;

/** Kotlin's Triple under this name: first, second and third. */
public final class MemberRow<A, B, C> {
    public final A first;
    public final B second;
    public final C third;

    public MemberRow(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
