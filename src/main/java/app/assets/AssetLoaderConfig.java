/*
 * Holds a fixed asset host, the "/assets/" path prefix and a DiskCache handler. The constructor
 * checks that the path begins with '/' and throws IllegalArgumentException if it does not.
 */
package app.assets;

import app.cache.DiskCache;

public final class AssetLoaderConfig {

    public final String domain;

    public final String path;

    public final DiskCache handler;

    public AssetLoaderConfig(DiskCache handler) {
        String assetPath = "/assets/";
        char c = "/assets/".charAt(0);
        if (c == '/') {
            this.domain = "appassets.androidplatform.net";
            this.path = assetPath;
            this.handler = handler;
            return;
        }
        throw new IllegalArgumentException("Path should start with a slash '/'.");
    }
}
