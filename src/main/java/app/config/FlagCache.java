/*
 * Holds the process-wide flag value map and the object used to lock access to it.
 */
package app.config;

import java.util.HashMap;

public final class FlagCache {
    public static final HashMap values = new HashMap();
    public static final Object lock = new Object();
}
