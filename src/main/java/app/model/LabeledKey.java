/*
 * Composite key of a Label and a string value; equality needs both parts equal, and toString
 * prints them as (label, value).
 */
package app.model;

import app.util.Intrinsics;

public final class LabeledKey {
    public final Label label;
    public final Object value;

    public LabeledKey(Label label, String str) {
        this.label = label;
        this.value = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof LabeledKey) {
            LabeledKey labeledKey = (LabeledKey) obj;
            if (Intrinsics.areEqual(this.label, labeledKey.label) && Intrinsics.areEqual(this.value, labeledKey.value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Sums the two string hashes, which keeps it consistent with equals; the keys (a, b) and
        // (b, a) share a hash yet are not equal.
        return this.value.hashCode() + this.label.value.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("(");
        sb.append(this.label.value);
        sb.append(", ");
        sb.append(this.value);
        sb.append(')');
        return sb.toString();
    }
}
