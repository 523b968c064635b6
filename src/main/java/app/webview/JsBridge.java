/*
 * Exposes postMessage to page JavaScript. Each message is wrapped in an ActionTask together with
 * the view and WebView. It is then posted to the view, so it runs on the UI thread rather than on
 * the thread that calls JavaScript interfaces.
 */
package app.webview;

import app.main.ActionTask;
import app.util.Checks;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public final class JsBridge {

    public final MemoryAtlasView view;

    public final WebView webView;

    public JsBridge(MemoryAtlasView view, WebView webView) {
        this.view = view;
        this.webView = webView;
    }

    @JavascriptInterface
    public final void postMessage(String value) {
        // Rejects a null message before any task is created.
        Checks.checkParameter("value", value);
        View view = this.view;
        WebView webView = this.webView;

        ActionTask runnable = new ActionTask(view, webView, value, 21);
        this.view.post(runnable);
    }
}
