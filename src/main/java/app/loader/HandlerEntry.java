package app.loader;

import app.cache.DiskCache;

/** An entry of androidx.webkit WebViewAssetLoader.Builder: a path handler to register. */
public final class HandlerEntry {
    public final DiskCache handler;

    public HandlerEntry(DiskCache handler) {
        this.handler = handler;
    }
}
