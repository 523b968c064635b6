/*
 * Mutable record of a config key, its scene id and a status, where 0 means success.
 */
package app.sysinfo;

public final class ConfigResult {
    public String key;
    public int configId;
    public int status;
}
