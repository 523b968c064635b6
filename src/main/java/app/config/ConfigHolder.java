/*
 * Exposes a single shared RemoteConfig instance through a static final field.
 */
package app.config;

public abstract class ConfigHolder {
    public static final RemoteConfig remoteConfig = new RemoteConfig();
}
