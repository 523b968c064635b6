/*
 * Validated screen description with width and height each within 64 to 16384 and a dpi of 80 to
 * 1200, and value equality over all three fields.
 */
package app.layout;

import app.hash.CommonUtils;

public final class PhoneDisplay {
    public final int width;
    public final int height;
    public final int dpi;

    public PhoneDisplay(int width, int height, int dpi) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
        // The negated range test lets 16384 pass and rejects 63 or 16385.
        if (64 > width || width >= 16385) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (64 > height || height >= 16385) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // The dpi bounds work the same way, so 1200 is the largest accepted value.
        if (80 > dpi || dpi >= 1201) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    @Override // java.lang.Object
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhoneDisplay)) {
            return false;
        }
        PhoneDisplay phoneDisplay = (PhoneDisplay) o;
        return this.width == phoneDisplay.width && this.height == phoneDisplay.height && this.dpi == phoneDisplay.dpi;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Combines width, height and dpi in declaration order, the three fields equals compares.
        return Integer.hashCode(this.dpi) + CommonUtils.mixIntHash(this.height, Integer.hashCode(this.width) * 31, 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "PhoneDisplay(width=" + this.width + ", height=" + this.height + ", dpi=" + this.dpi + ")";
    }
}
