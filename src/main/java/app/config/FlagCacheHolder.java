/*
 * Exposes a single shared FlagCache instance through a static final field.
 */
package app.config;

public abstract class FlagCacheHolder {
    public static final FlagCache flags = new FlagCache();
}
