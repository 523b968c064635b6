/*
 * Static map builders over pairs; j0 and l0 fill a LinkedHashMap in pair order, and i0 gives a
 * one-entry map.
 */
package C2;

import B2.d_2;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.collections.MapsKt;

/** kotlin.collections.MapsKt (obfuscated): h0 mapCapacity, j0 / i0 / l0 maps of pairs (a key, b value) in order. */
public final class z_2 {

    public static int h0(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    public static Map j0(d_2... pairs) {
        // Presized from the pair count so filling it never rehashes; a repeated key keeps its
        // first position but takes the last value.
        Map map = new LinkedHashMap(h0(pairs.length));
        for (d_2 pair : pairs) {
            map.put(pair.a, pair.b);
        }
        return map;
    }

    public static Map i0(d_2 pair) {
        // singletonMap cannot be changed, unlike the maps j0 and l0 return.
        return Collections.singletonMap(pair.a, pair.b);
    }

    public static Map l0(Iterable<d_2> pairs) {
        // No presizing, since the size of an Iterable is not known in advance.
        Map map = new LinkedHashMap();
        for (d_2 pair : pairs) {
            map.put(pair.a, pair.b);
        }
        return map;
    }
}
