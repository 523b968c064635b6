/*
 * Bitmap cache bounded by bytes rather than entry count: each entry weighs its bitmap's allocation
 * byte count, so maxSize acts as a byte budget.
 */
package app.bridera.tasks;

import android.graphics.Bitmap;
import android.util.LruCache;

import app.util.Checks;

public final class BitmapLruCache extends LruCache {
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public final int sizeOf(Object obj, Object key) {
        String key2 = (String) obj;
        Bitmap value = (Bitmap) key;
        Checks.requireParam("key", key2);
        Checks.requireParam("value", value);
        return value.getAllocationByteCount();
    }
}
