package B2;

import java.util.Objects;

/** Kotlin's Pair under a short name: a is the first value, b the second. */
public final class d_2 {
    public final Object a;
    public final Object b;

    public d_2(Object a, Object b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof d_2 && Objects.equals(a, ((d_2) other).a) && Objects.equals(b, ((d_2) other).b);
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, b);
    }
}
