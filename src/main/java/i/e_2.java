/*
 * An ArrayMap that reserves room for capacity entries at construction.
 */
package i;

import androidx.collection.ArrayMap;

/** androidx.collection.ArrayMap (obfuscated name). */
public final class e_2 extends ArrayMap<Object, Object> {
    public e_2(int capacity) {
        super(capacity);
    }
}
