/*
 * Validated value object for one pane: a non-negative id, an optional package name, a positive
 * weight and an optional rectangle. A rect must stay inside a 0 to 1000 coordinate space and be at
 * least 150 wide and 200 tall. copy and the secondary constructor go through the same checks.
 */
package app.layout;

import app.hash.CommonUtils;
import app.util.Intrinsics;

public final class Pane {
    public final int id;
    public final String packageName;
    public final int weight;
    public final Bounds rect;

    public Pane(int id, String packageName, int weight, Bounds rect) {
        this.id = id;
        this.packageName = packageName;
        this.weight = weight;
        this.rect = rect;
        if (id < 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (weight <= 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Example: Bounds(0, 0, 140, 500) is rejected because its width of 140 is under 150; a
        // null rect skips these checks.
        if (rect != null && (rect.left < 0 || rect.top < 0 || rect.right > 1000 || rect.bottom > 1000 || rect.width() < 150 || rect.height() < 200)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    // Bits in mask keep the pane's own package name (2), weight (4) and rect (8).
    public static Pane copy(Pane pane, int weight, Bounds rect, int mask) {
        int id = pane.id;
        // With bit 2 clear the name becomes null, since copy takes no replacement name. For
        // example, copy(p, 3, null, 2 | 8) keeps the name and rect and sets weight 3.
        String packageName = (mask & 2) != 0 ? pane.packageName : null;
        int newWeight = (mask & 4) != 0 ? pane.weight : weight;
        Bounds newRect = (mask & 8) != 0 ? pane.rect : rect;
        return new Pane(id, packageName, newWeight, newRect);
    }

    public Pane(int id, String packageName, Bounds rect, int mask) {
        // Weight is always 1 here, and bit 8 discards the passed rect.
        this(id, packageName, 1, (mask & 8) != 0 ? null : rect);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pane)) {
            return false;
        }
        Pane other = (Pane) obj;
        if (this.id != other.id) {
            return false;
        }
        if (!Intrinsics.b(this.packageName, other.packageName)) {
            return false;
        }
        if (this.weight != other.weight) {
            return false;
        }
        return Intrinsics.b(this.rect, other.rect);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        int idHash = Integer.hashCode(this.id) * 31;
        String name = this.packageName;
        // A null name and a null rect each add 0, the nullable fields equals also compares.
        int mixedHash = CommonUtils.mixIntHash(this.weight, (idHash + (name == null ? 0 : name.hashCode())) * 31, 31);
        Bounds bounds = this.rect;
        return mixedHash + (bounds != null ? bounds.hashCode() : 0);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Pane(id=" + this.id + ", packageName=" + this.packageName + ", weight=" + this.weight + ", rect=" + this.rect + ")";
    }
}
