/*
 * Value holder for a bitmap placed at an x, y position, with equality over all three fields.
 */
package app.discovery;

import android.graphics.Bitmap;

import app.hash.CommonUtils;
import app.util.Checks;

public final class TileBitmap {
    public final int x;
    public final int y;
    public final Bitmap bitmap;

    public TileBitmap(int x, int y, Bitmap bitmap) {
        this.x = x;
        this.y = y;
        this.bitmap = bitmap;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TileBitmap)) {
            return false;
        }
        TileBitmap that = (TileBitmap) other;
        if (this.x != that.x) {
            return false;
        }
        if (this.y != that.y) {
            return false;
        }
        // Coordinates are compared first, so the bitmap check runs only for tiles at the same
        // position.
        return Checks.areEqual(this.bitmap, that.bitmap);
    }

    @Override
    public final int hashCode() {
        // The hash mixes x and y through CommonUtils.mixIntHash and adds the bitmap's hash, so
        // equal tiles hash equally whenever equal bitmaps do.
        return this.bitmap.hashCode() + CommonUtils.mixIntHash(this.y, Integer.hashCode(this.x) * 31, 31);
    }

    @Override
    public final String toString() {
        return "TileBitmap(x=" + this.x + ", y=" + this.y + ", bitmap=" + this.bitmap + ")";
    }
}
