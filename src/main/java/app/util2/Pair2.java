/*
 * Holds two arbitrary objects that are fixed at construction and never changed.
 */
package app.util2;

public final class Pair2 {
    public final Object first;
    public final Object second;

    public Pair2(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
