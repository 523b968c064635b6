/*
 * Image provider that wraps a Bitmap.
 */
package ui.modifier;

import android.graphics.Bitmap;

public final class BitmapImageProvider implements ImageProvider {
    public final Bitmap bitmap;

    public BitmapImageProvider(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * toString shows only the size, for example BitmapImageProvider(bitmap=Bitmap(100px x 50px))
     * for a 100 by 50 bitmap.
     */
    @Override
    public final String toString() {
        Bitmap bitmap = this.bitmap;
        StringBuilder sb = new StringBuilder("BitmapImageProvider(bitmap=Bitmap(");
        sb.append(bitmap.getWidth());
        sb.append("px x ");
        sb.append(bitmap.getHeight());
        sb.append("px))");
        return sb.toString();
    }
}
