/*
 * Holds a gate, an insertion-ordered cache and observer set, and a volatile closed flag that other
 * threads see without locking.
 */
package resources;

import app.hash.CommonUtils;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class ResourceRegistry {

    public static void closeQuietly(AutoCloseable c) {
        if (c != null) {
            try {
                // A null argument is ignored, and any exception from closing is rethrown wrapped
                // in a RuntimeException.
                CommonUtils.closeResource(c);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public final Gate gate = new Gate();

    public final LinkedHashMap cache = new LinkedHashMap<>();

    public final LinkedHashSet observers = new LinkedHashSet<>();

    public volatile boolean closed = false;

    public ResourceRegistry() {
    }
}
