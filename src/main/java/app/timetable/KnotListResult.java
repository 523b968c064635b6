/*
 * Pairs a list of items with a separate total count. The two are not checked against each other,
 * so total may differ from items.size().
 */
package app.timetable;

import java.util.ArrayList;

public final class KnotListResult {
    public final ArrayList items;
    public final int total;

    public KnotListResult(ArrayList items, int total) {
        this.items = items;
        this.total = total;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof KnotListResult) {
            KnotListResult knotListResult = (KnotListResult) obj;
            // ArrayList.equals compares elements in order, so the same items in a different order
            // are unequal.
            return this.items.equals(knotListResult.items) && this.total == knotListResult.total;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.total) + (this.items.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "KnotListResult(list=" + this.items + ", total=" + this.total + ")";
    }
}
