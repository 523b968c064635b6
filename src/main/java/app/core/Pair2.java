/*
 * Holds two values that never change. Two pairs are equal when both parts match under
 * Objects.equals, nulls included, and the hash combines both parts.
 */
package app.core;

import java.io.Serializable;
import java.util.Objects;

/** Kotlin's Pair: two values, equal to another pair with equal values. */
public class Pair2<A, B> implements Serializable {
    public final A first;
    public final B second;

    public Pair2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object other) {
        // The instanceof test also matches subclasses such as Pair, and type arguments are erased,
        // so any Pair2 holding equal values compares equal.
        return other instanceof Pair2 && Objects.equals(first, ((Pair2) other).first) && Objects.equals(second, ((Pair2) other).second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }
}
