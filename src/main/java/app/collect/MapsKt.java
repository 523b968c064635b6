package app.collect;

import java.util.Map;

/** kotlin.collections.MapsKt under the callers' names; getValue takes the key first. */
public final class MapsKt {

    public static <V> V getValue(Object key, Map map) {
        return (V) kotlin.collections.MapsKt.getValue(map, key);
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
