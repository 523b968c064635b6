/*
 * Wraps an integer weight with value equality and hashing, so new FontWeight(700) equals another
 * new FontWeight(700), and both hash alike.
 */
package ui.text;

public final class FontWeight {
    public final int value;

    public FontWeight(int value) {
        this.value = value;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof FontWeight)) return false;
        return value == ((FontWeight) obj).value;
    }
    public final int hashCode() { return Integer.hashCode(value); }
    public final String toString() { return "FontWeight(value=" + value + ")"; }
}
