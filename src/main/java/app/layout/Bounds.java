/*
 * Immutable rectangle given by four edge coordinates, with width and height derived from the edges
 * and value equality over all four edges; Pane checks a Bounds against a 0 to 1000 space.
 */
package app.layout;

import app.hash.CommonUtils;

public final class Bounds {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Bounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * The result is not clamped, so a rectangle with top 300 and bottom 100 has a height of -200.
     */
    public final int height() {
        return this.bottom - this.top;
    }

    public final int width() {
        return this.right - this.left;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Bounds)) {
            return false;
        }
        Bounds other = (Bounds) obj;
        if (this.left != other.left) {
            return false;
        }
        if (this.top != other.top) {
            return false;
        }
        if (this.right != other.right) {
            return false;
        }
        return this.bottom == other.bottom;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Folds left, top, right and bottom in that order with multiplier 31, the same four fields
        // equals compares.
        return Integer.hashCode(this.bottom) + CommonUtils.mixIntHash(this.right, CommonUtils.mixIntHash(this.top, Integer.hashCode(this.left) * 31, 31), 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Bounds(left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + ")";
    }
}
