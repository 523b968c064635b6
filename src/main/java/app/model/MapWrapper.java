/*
 * Wraps a LinkedHashMap as a Value whose equality, hash and text all come from the map. The map is
 * stored by reference, so later changes to it change them too; equality ignores insertion order,
 * while toString follows it.
 */
package app.model;

import java.util.LinkedHashMap;

public final class MapWrapper extends Value {
    public final LinkedHashMap map;

    public MapWrapper(LinkedHashMap linkedHashMap) {
        this.map = linkedHashMap;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof MapWrapper) {
            return this.map.equals(((MapWrapper) obj).map);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.map.hashCode();
    }

    @Override
    public final String toString() {
        return this.map.toString();
    }
}
