/*
 * Handles the result of the page's readiness check. When the check reports true for the
 * still-active WebView, the callback marks the view ready, cancels its load timeout, sends its
 * data and refreshes its content.
 */
package app.webview;

import app.util.Checks;

import android.webkit.ValueCallback;
import android.webkit.WebView;

public final class MemoryAtlasCheckCallback implements ValueCallback {

    public final PageWebViewClient client;

    public final WebView webView;

    public final MemoryAtlasView atlasView;

    public MemoryAtlasCheckCallback(PageWebViewClient client, WebView webView, MemoryAtlasView atlasView) {
        this.client = client;
        this.webView = webView;
        this.atlasView = atlasView;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String str = (String) obj;
        // evaluateJavascript delivers a JSON-serialized result, so a JavaScript true arrives as
        // the string "true". The active-view check drops results that come back after the view was
        // closed or its WebView replaced.
        if (this.client.isActiveView(this.webView) && Checks.areEqual(str, "true")) {
            this.atlasView.ready = true;
            this.atlasView.removeCallbacks(this.atlasView.timeoutTask);
            this.atlasView.sendData();
            this.atlasView.updateContent();
        }
    }
}
