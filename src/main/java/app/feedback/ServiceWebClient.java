/*
 * Follows one WebView load for ServicePanel, holding the panel, the load token it was made with,
 * the WebView and the page script. The page and error callbacks first ask isCurrent, so a client
 * whose load was replaced, or whose panel failed or closed, changes nothing. Page start and finish
 * move the panel's loading flag, its load timeout and its overlay, while main-frame errors, HTTP
 * errors on the service page and a lost renderer end in showError.
 */
package app.feedback;

import app.compose.FormatUtils;
import app.main.ActionTask;
import app.text.IntParser;
import app.util.Intrinsics;
import app.widget.support.AppHelper;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class ServiceWebClient extends WebViewClient {
    public final String script;
    public final ServicePanel owner;
    public final int token;
    public final WebView webView;

    public ServiceWebClient(ServicePanel servicePanel, int i, WebView webView, String str) {
        this.owner = servicePanel;
        this.token = i;
        this.webView = webView;
        this.script = str;
    }

    // Only the blank page and the service page load here; any other URL is handed to a posted task.
    public final boolean handleUrl(String str) {
        // The check is a prefix match, so the service page passes with any query string. A blocked
        // URL is handed to an ActionTask posted on the panel, and the true result stops the
        // WebView from loading it.
        boolean allowed = str.equals("about:blank") || IntParser.startsWith(str, "https://service.example/concact.html");
        if (!allowed) {
            WebView webView = this.webView;
            ServicePanel servicePanel = this.owner;
            servicePanel.post(new ActionTask(this, webView, servicePanel, 9));
        }
        return !allowed;
    }

    public final boolean isCurrent(WebView webView) {
        // Example: a client made with token 6 stops matching as soon as destroyWebView raises the
        // panel's loadToken to 7.
        return (this.owner.closed || this.owner.failed || this.token != this.owner.loadToken || this.owner.getBrowser() != webView) ? false : true;
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView webView, String str) {
        if (isCurrent(webView)) {
            // The script runs again at finish only for URLs that AppHelper.isAllowedUrl accepts.
            if (AppHelper.isAllowedUrl(str) && webView != null) {
                webView.evaluateJavascript(this.script, null);
            }
            this.owner.loading = false;
            // Finishing cancels the load timeout, so a finished page is not reported as timed out.
            TimeoutTask timeoutTask = this.owner.timeoutTask;
            if (timeoutTask != null) {
                this.owner.removeCallbacks(timeoutTask);
            }
            this.owner.timeoutTask = null;
            this.owner.render();
        }
    }

    @Override // android.webkit.WebViewClient
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        if (isCurrent(webView)) {
            this.owner.loading = true;
            TimeoutTask timeoutTask = this.owner.timeoutTask;
            if (timeoutTask != null) {
                this.owner.removeCallbacks(timeoutTask);
            }
            // Each page start restarts the 15-second window with the panel's current token, so the
            // limit counts from the latest start.
            this.owner.timeoutTask = new TimeoutTask(this.owner, this.owner.loadToken, 1);
            ServicePanel servicePanel = this.owner;
            servicePanel.postDelayed(servicePanel.timeoutTask, 15000L);
            this.owner.render();
            if (webView != null) {
                webView.evaluateJavascript(this.script, null);
            }
        }
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // Only main-frame failures count; a failing subresource leaves the page up.
        if (isCurrent(webView) && webResourceRequest != null && webResourceRequest.isForMainFrame()) {
            String message = null;
            if (webResourceError != null) {
                CharSequence description = webResourceError.getDescription();
                if (description != null) {
                    message = description.toString();
                    // An empty description is treated like a missing one and replaced by the fixed
                    // fallback message.
                    if (message != null && message.length() <= 0) {
                        message = null;
                    }
                }
            }
            if (message == null) {
                message = "\u5ba2\u670d\u9875\u9762\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
            }
            this.owner.showError(message);
        }
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        if (isCurrent(webView) && webResourceRequest != null) {
            Uri url = webResourceRequest.getUrl();
            if (url != null) {
                String uri = url.toString();
                if (uri != null && IntParser.startsWith(uri, "https://service.example/concact.html")) {
                    // A missing response gives status 0. A 404 gets its own message, and any other
                    // status, such as 500, is placed inside a message built by FormatUtils.concat.
                    int statusCode = webResourceResponse != null ? webResourceResponse.getStatusCode() : 0;
                    this.owner.showError(statusCode == 404 ? "\u5ba2\u670d\u9875\u9762\u6b63\u5728\u51c6\u5907\u4e2d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5" : FormatUtils.concat(statusCode, "\u5ba2\u670d\u9875\u9762\u6682\u65f6\u4e0d\u53ef\u7528\uff08HTTP ", "\uff09"));
                }
            }
        }
    }

    @Override // android.webkit.WebViewClient
    public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        if (isCurrent(webView)) {
            this.owner.showError((renderProcessGoneDetail == null || !renderProcessGoneDetail.didCrash()) ? "\u5ba2\u670d\u9875\u9762\u5df2\u88ab\u7cfb\u7edf\u56de\u6536\uff0c\u8bf7\u91cd\u65b0\u52a0\u8f7d" : "\u5ba2\u670d\u9875\u9762\u6e32\u67d3\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u52a0\u8f7d");
        }
        // Returning true tells WebView the app has handled the lost renderer, so the app process
        // is not killed; this holds even for an outdated client.
        return true;
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        if (webResourceRequest == null) {
            // A null request is not overridden, so the WebView loads it itself.
            return false;
        }
        String uri = webResourceRequest.getUrl().toString();
        Intrinsics.checkExpression("toString(...)", uri);
        return handleUrl(uri);
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // The string callback maps a null URL to an empty string, which then fails both checks and
        // is blocked.
        return handleUrl(str != null ? str : "");
    }
}
