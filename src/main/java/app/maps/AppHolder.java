package app.maps;

import java.util.Collections;
import java.util.Map;

/** A persistent (never changed in place) map; EMPTY is the map without entries. */
public final class AppHolder {
    public static final AppHolder EMPTY = new AppHolder(Collections.emptyMap());

    public final Map<Object, Object> entries;
    public final int size;

    public AppHolder(Map<Object, Object> entries) {
        this.entries = Collections.unmodifiableMap(entries);
        this.size = entries.size();
    }

    public boolean containsKey(Object key) {
        return entries.containsKey(key);
    }
}
