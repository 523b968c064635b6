/*
 * Serves bundled app assets to the companion WebView and keeps the WebView on its first page.
 * shouldInterceptRequest matches each request URL against the registry's asset loader configs and
 * streams the matching file from the APK assets. Every other request except data: URLs gets an
 * empty body. onPageFinished then hands control back to the owning CompanionView, which pushes
 * media and playback state into the page. The client reads and writes the CompanionView's fields,
 * and compares WebView identity so that callbacks from a replaced WebView are ignored.
 */
package app.companion;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import app.assets.AssetLoaderConfig;
import app.cache.DiskCache;
import app.compose.PathHandlerRegistry;
import app.picker2.AppServices;
import app.util.Equality;

public final class AssetWebViewClient extends WebViewClient {
    public final PathHandlerRegistry pathHandlers;
    public final CompanionView companion;
    public final WebView webView;

    public AssetWebViewClient(PathHandlerRegistry pathHandlers, CompanionView companion, WebView webView) {
        this.pathHandlers = pathHandlers;
        this.companion = companion;
        this.webView = webView;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        CompanionView companion = this.companion;
        // Ignore callbacks from WebViews we've already replaced.
        if (companion.webView != this.webView) return;
        companion.pageReady = true;
        // Dropping the poster makes onDraw stop painting the placeholder once the page can render
        // itself, and invalidate forces that redraw.
        companion.poster = null;
        companion.invalidate();
        // Media is pushed before the state call, so setCompanionMedia runs in the page before
        // setCompanion. While showStill is set, the page is told still regardless of the stored
        // mode.
        companion.pushMediaPayload(this.webView);
        this.webView.evaluateJavascript(
                "window.setCompanion(" + companion.buildStateJson(companion.showStill ? "still" : companion.mode) + ")",
                null
        );
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse result;
        // data: URLs return null so the WebView resolves them itself; the base64 video and poster
        // built by pushMediaPayload load this way.
        if (Equality.areEqual(request.getUrl().getScheme(), "data")) {
            result = null;
        } else {
            PathHandlerRegistry registry = this.pathHandlers;
            Uri uri = request.getUrl();
            // The first config whose domain and path prefix both match wins; config stays null
            // when none does.
            Iterator it = registry.handlers.iterator();
            AssetLoaderConfig config;
            while (true) {
                if (!it.hasNext()) {
                    config = null;
                    break;
                }
                AssetLoaderConfig next = (AssetLoaderConfig) it.next();
                String path = next.path;
                // Only https requests on the handler's domain and path prefix are served.
                DiskCache diskCacheFileLruCache = (uri.getScheme().equals("http") ||
                        (!uri.getScheme().equals("http") && !uri.getScheme().equals("https")) ||
                        !uri.getAuthority().equals(next.domain) ||
                        !uri.getPath().startsWith(path)) ? null : next.handler;
                if (diskCacheFileLruCache != null) {
                    config = next;
                    break;
                }
            }
            if (config == null) {
                result = null;
            } else {
                DiskCache diskCacheFileLruCache = config.handler;
                String fullPath = uri.getPath();
                // Strips the config's prefix. For a prefix of /assets/, the path
                // /assets/companions/x.png becomes companions/x.png. A remaining leading slash is
                // removed next, unless the path is just "/".
                String concatenatedPath = fullPath.replaceFirst(config.path, "");
                try {
                    AppServices baseHandler = (AppServices) diskCacheFileLruCache.services;
                    String stripLeadingSlash = ((concatenatedPath.length() <= 1 || concatenatedPath.charAt(0) != '/') ? concatenatedPath : concatenatedPath.substring(1));
                    // Mode 2 is AssetManager.ACCESS_STREAMING. Files ending in .svgz are gunzipped
                    // so the page receives plain SVG bytes.
                    InputStream originalStream = baseHandler.context.getAssets().open(stripLeadingSlash, 2);
                    InputStream finalStream = (stripLeadingSlash.endsWith(".svgz") ? new GZIPInputStream(originalStream) : originalStream);
                    String mimeType = AppServices.guessMimeType(concatenatedPath);
                    result = new WebResourceResponse(mimeType, null, finalStream);
                } catch (IOException e) {
                    Log.e("WebViewAssetLoader", "Error opening asset path: " + concatenatedPath, e);
                    // A missing or unreadable asset yields a response with no mime type and no
                    // data, instead of the empty text/plain fallback.
                    result = new WebResourceResponse(null, null, null);
                }
            }
            if (result == null) {
                // Reached only when no config matched, so requests outside the asset host get an
                // empty text body and never go to the network.
                result = new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
            }
        }
        return result;
    }

    // Cancel every navigation request so the page never leaves the WebView's initial content.
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return true;
    }
}
