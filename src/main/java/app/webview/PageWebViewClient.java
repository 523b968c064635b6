/*
 * A WebViewClient that drives the view's page lifecycle. It injects the configured script when
 * each page starts and finishes. After the atlas page finishes, it asks the page whether its
 * receive function exists before data is sent. Main-frame load errors, HTTP errors on the atlas
 * page, SSL errors on the current URL and renderer crashes become error messages on the view.
 * Navigation is limited to about:blank and URLs AppHelper allows. Every callback first checks
 * isActiveView, so events from a closed view or a replaced WebView are ignored.
 */
package app.webview;

import app.text.IntParser;
import app.util.Checks;
import app.widget.support.AppHelper;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PageWebViewClient extends WebViewClient {

    public final MemoryAtlasView atlasView;

    public final String script;

    public PageWebViewClient(MemoryAtlasView atlasView, String script) {
        this.atlasView = atlasView;
        this.script = script;
    }

    /**
     * Identity comparison: only the exact WebView the view currently holds counts as active.
     */
    public final boolean isActiveView(WebView webView) {
        return !this.atlasView.closed && this.atlasView.getWeb() == webView;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        MemoryAtlasView memoryAtlasView;
        if (this.isActiveView(webView)) {
            if (webView != null) {
                // The same script is injected on both page start and page finish, so it is applied
                // once the document is complete.
                webView.evaluateJavascript(this.script, null);
            }

            memoryAtlasView = this.atlasView;

            // Only the atlas page gets the readiness check. Other non-blank URLs finish without
            // further action.
            if (url != null && IntParser.startsWith(url, "https://atlas.example/memory-atlas-mobile-demo.html")) {
                if (webView != null) {
                    // Check whether the page exposes its receive function before sending data
                    webView.evaluateJavascript("Boolean(window.TieMemoryAtlas && typeof window.TieMemoryAtlas.receive === 'function')",
                            new MemoryAtlasCheckCallback(this, webView, memoryAtlasView));
                    return;
                }
            } else if (url == null || url.length() == 0 || url.equals("about:blank")) {
                memoryAtlasView.showError("星图页面未正确打开，请重新加载");
                return;
            }
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap icon) {
        if (this.isActiveView(webView) && webView != null) {
            webView.evaluateJavascript(this.script, null);
        }
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        CharSequence description;
        String it;
        if (this.isActiveView(webView) && request != null && request.isForMainFrame()) {
            // Falls back to a generic message when the error or its description is missing.
            String message = (error != null && (description = error.getDescription()) != null && (it = description.toString()) != null)
                ? it : "星图页面加载失败，请检查网络";
            this.atlasView.showError(message);
        }
    }

    @Override
    public final void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (this.isActiveView(webView) && request != null && request.isForMainFrame()) {
            String requestUrl = request.getUrl().toString();
            Checks.checkExpressionValue("toString(...)", requestUrl);

            // HTTP errors are reported only for the atlas page URL itself. Other main-frame URLs
            // are ignored here.
            if (IntParser.startsWith(requestUrl, "https://atlas.example/memory-atlas-mobile-demo.html")) {
                // With status 404 the message ends in "HTTP 404". A null response puts the text
                // "null" in its place through string concatenation.
                String message = "星图页面加载失败（HTTP " + (errorResponse != null ? errorResponse.getStatusCode() : null) + "）";
                this.atlasView.showError(message);
            }
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the request, whether or not the view is active, so no load
        // proceeds over a failed certificate.
        if (handler != null) {
            handler.cancel();
        }

        if (this.isActiveView(webView)) {
            String errorUrl = error != null ? error.getUrl() : null;
            String webUrl = webView != null ? webView.getUrl() : null;
            // Only shows an error when the failing URL is the page the WebView is showing.
            // Failures for other URLs are cancelled silently.
            if (Checks.areEqual(errorUrl, webUrl)) {
                this.atlasView.showError("星图页面加载失败，请检查网络");
            }
        }
    }

    @Override
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
        if (this.isActiveView(webView)) {
            this.atlasView.showError("星图页面意外停止，请重新加载");
            // The crashed WebView is torn down. Returning true tells the system the crash was
            // handled, so the app process is not killed.
            this.atlasView.destroyWeb(false);
        }
        return true;
    }

    // Only about:blank and allowed URLs may load inside the WebView
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning true blocks the navigation. For example, "about:blank" makes the condition
        // true, so the method returns false and the WebView loads it.
        return !(Checks.areEqual(url, "about:blank") || AppHelper.isAllowedUrl(url));
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        Uri uri;
        String url;
        // A missing request or URI yields a null url, which is then judged by the same rule as a
        // string URL.
        if (request != null && (uri = request.getUrl()) != null) {
            url = uri.toString();
        } else {
            url = null;
        }
        return !(Checks.areEqual(url, "about:blank") || AppHelper.isAllowedUrl(url));
    }
}
