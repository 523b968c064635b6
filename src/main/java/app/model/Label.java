/*
 * Wraps a string as a label whose equality, hash code and text form all come from that string
 * alone, so labels with equal strings act as the same map key.
 */
package app.model;

import app.util.Intrinsics;

public final class Label {
    public final String value;

    public Label(String str) {
        this.value = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Label) {
            return Intrinsics.areEqual(this.value, ((Label) obj).value);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final String toString() {
        return this.value;
    }
}
