package app.compose;

import app.assets.AssetLoaderConfig;

import java.util.List;

/** androidx.webkit WebViewAssetLoader: its path handlers, tried in order. */
public final class PathHandlerRegistry {
    public final List<AssetLoaderConfig> handlers;

    public PathHandlerRegistry(List<AssetLoaderConfig> handlers) {
        this.handlers = handlers;
    }
}
