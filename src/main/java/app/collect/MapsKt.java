/*
 * getValue forwards to Kotlin and throws NoSuchElementException for a missing key; mapOf, toMap
 * and createMap all build a LinkedHashMap from the pairs.
 */
package app.collect;

import app.core.Pair2;
import java.util.LinkedHashMap;
import java.util.Map;

/** kotlin.collections.MapsKt under the callers' names; getValue takes the key first, the maps of pairs keep their order. */
public final class MapsKt {

    public static <V> V getValue(Object key, Map map) {
        return (V) kotlin.collections.MapsKt.getValue(map, key);
    }

    public static Map mapOf(Pair2... pairs) {
        // Sized with mapCapacity up front so the pairs fit without the map growing.
        Map map = new LinkedHashMap(mapCapacity(pairs.length));
        for (Pair2 pair : pairs) {
            // A repeated key keeps its first position but takes the later pair's value.
            map.put(pair.first, pair.second);
        }
        return map;
    }

    public static Map toMap(Pair2[] pairs) {
        return mapOf(pairs);
    }

    public static Map createMap(Pair2[] pairs) {
        return mapOf(pairs);
    }

    public static int mapCapacity(int expectedSize) {
        return kotlin.collections.MapsKt.mapCapacity(expectedSize);
    }

    public static int mapCapacityFor(int expectedSize) {
        return mapCapacity(expectedSize);
    }

    public static Map toMutableMap(Map map) {
        return kotlin.collections.MapsKt.toMutableMap(map);
    }
}
