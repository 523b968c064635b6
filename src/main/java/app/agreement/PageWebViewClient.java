/*
 * Reacts to one AgreementWebView's WebView events: a page start shows the loading overlay;
 * main-frame errors, HTTP errors, SSL failures and renderer crashes show the error panel; a page
 * finish injects scripts, hides the overlay and reports loaded. Each event handler first checks
 * isCurrentView, so events from a replaced or destroyed WebView, or after close, are ignored.
 * Navigation goes through handleUri, which runs the membership accept action, lets https and
 * about:blank load in place, and sends every other URI to an external app.
 */
package app.agreement;

import app.function.Clock;
import app.config.AppConfig;
import app.picker.PickerUtils;
import app.text.IntParser;
import app.util.NullChecks;
import app.widget.support.AppHelper;

import android.content.Intent;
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
    public final AgreementWebView page;

    public PageWebViewClient(AgreementWebView agreementWebView) {
        this.page = agreementWebView;
    }

    /**
     * Compares by identity with the page's current WebView, which loadPage replaces and close and
     * a renderer crash set to null.
     */
    public final boolean isCurrentView(WebView webView) {
        return !this.page.closed && this.page.webView == webView;
    }

    public final boolean handleUri(Uri uri) {
        Clock clock = this.page.acceptAction;
        // The accept action runs only for this exact URI, with an action set, the page open and
        // not in error, and only while the WebView's current URL is trusted and its path is
        // exactly /membership.html.
        if (NullChecks.areEqual(uri.toString(), "tie-action://accept-membership") && clock != null && !this.page.closed && !this.page.showingError) {
            WebView webView = this.page.webView;
            if (AppHelper.isTrustedUrl(webView != null ? webView.getUrl() : null)) {
                WebView webView2 = this.page.webView;
                String url = webView2 != null ? webView2.getUrl() : null;
                if (url == null) {
                    url = "";
                }
                if (NullChecks.areEqual(Uri.parse(url).getPath(), "/membership.html")) {
                    // Returning true consumes the navigation, so the action URI is never loaded.
                    clock.invoke();
                    return true;
                }
            }
        }
        // false lets the WebView load the URI itself.
        if (NullChecks.areEqual(uri.getScheme(), "https")) {
            return false;
        }
        String uriString = uri.toString();
        NullChecks.checkValue("toString(...)", uriString);
        // about:blank, and anything starting with it, also loads in place.
        if (IntParser.startsWith(uriString, "about:blank")) {
            return false;
        }
        // Any other scheme is handed to an external app
        Intent intent = new Intent("android.intent.action.VIEW", uri).addFlags(268435456);
        NullChecks.checkValue("addFlags(...)", intent);
        try {
            // Flag 268435456 is FLAG_ACTIVITY_NEW_TASK. The intent starts only if some activity
            // can handle it, and any failure is swallowed. Example: a plain http URI is not https,
            // so it leaves the page for an external app.
            if (intent.resolveActivity(this.page.getContext().getPackageManager()) != null) {
                this.page.getContext().startActivity(intent);
            }
        } catch (Throwable th) {
            PickerUtils.wrapFailure(th);
        }
        // true in every case, so the WebView never tries to load these URIs itself.
        return true;
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        if (isCurrentView(webView)) {
            AgreementWebView agreementWebView = this.page;
            // An error panel shown during this load stays: the overlay is not hidden and loaded is
            // not reported.
            if (agreementWebView.showingError) {
                return;
            }
            // The script comes from the session's value supplier and is injected only into trusted
            // URLs.
            if (AppHelper.isTrustedUrl(str) && webView != null) {
                webView.evaluateJavascript(AppConfig.buildScript((String) ((Clock) agreementWebView.session.valueSupplier).invoke()), null);
            }
            if (agreementWebView.acceptAction != null && AppHelper.isTrustedUrl(str)) {
                String path = Uri.parse(str).getPath();
                // The injected script checks for its element id first, so repeated finishes add
                // only one button.
                if (NullChecks.areEqual(path, "/membership.html") && webView != null) {
                    // Adds an accept button that navigates to the accept-membership action
                    webView.evaluateJavascript("(() => {if(!document.getElementById('tie-agreement-accept')){const b=document.createElement('button');b.id='tie-agreement-accept';b.textContent='我已阅读并同意';b.style.cssText='display:block;width:calc(100% - 40px);max-width:600px;margin:24px auto;padding:14px;border:0;border-radius:12px;background:#7554C4;color:white;font-size:16px';b.onclick=()=>{location.href='tie-action://accept-membership'};document.body.appendChild(b);}})();", null);
                }
            }
            AgreementWebView agreementWebView2 = this.page;
            // Visibility 8 is GONE; untrusted pages also reach this point and report loaded.
            agreementWebView2.contentLayout.setVisibility(8);
            // This true is what lets AgreementView enable the agree button.
            agreementWebView2.loadingCallback.invoke(Boolean.TRUE);
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        if (isCurrentView(webView)) {
            // Each main-frame navigation, including a link followed inside the page, re-shows the
            // overlay and reports false until it finishes.
            this.page.showLoading();
        }
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // Only main-frame failures count; failed images or scripts leave the page as it is.
        if (isCurrentView(webView) && webResourceRequest != null && webResourceRequest.isForMainFrame()) {
            String message = null;
            if (webResourceError != null) {
                CharSequence description = webResourceError.getDescription();
                if (description != null) {
                    message = description.toString();
                }
            }
            // A null or empty description falls back to the fixed message.
            if (message == null || message.length() <= 0) {
                message = "协议页面加载失败，请检查网络后重试";
            }
            this.page.showError(message);
        }
    }

    @Override
    public final void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        if (isCurrentView(webView) && webResourceRequest != null && webResourceRequest.isForMainFrame()) {
            // A missing response puts null where the code goes; a status of 404 puts 404 after
            // HTTP.
            this.page.showError("协议页面加载失败（HTTP " + (webResourceResponse != null ? Integer.valueOf(webResourceResponse.getStatusCode()) : null) + "）");
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        Integer primaryError = null;
        String url = webView != null ? webView.getUrl() : null;
        if (sslErrorHandler != null) {
            // The handler is cancelled before any other check, so a certificate error never lets a
            // load proceed, even for a stale WebView.
            sslErrorHandler.cancel();
        }
        // The error panel appears only when the failing URL equals the WebView's URL, ignoring
        // case; other SSL failures are cancelled silently.
        if (isCurrentView(webView) && url != null && url.equalsIgnoreCase(sslError != null ? sslError.getUrl() : null)) {
            if (sslError != null) {
                primaryError = sslError.getPrimaryError();
            }
            // Codes follow SslError constants: 0 not yet valid, 1 expired, 2 hostname mismatch, 3
            // untrusted authority, 4 date invalid, 5 generic. For example, 1 gives the expired
            // text, and a null or other code gives the unknown text.
            this.page.showError("SSL error: " + (primaryError == null || primaryError.intValue() != 4
                    ? primaryError == null || primaryError.intValue() != 1
                    ? primaryError == null || primaryError.intValue() != 2
                    ? primaryError == null || primaryError.intValue() != 5
                    ? primaryError == null || primaryError.intValue() != 0
                    ? primaryError == null || primaryError.intValue() != 3 ? "Unknown SSL Error"
                    : "The certificate authority is not trusted" : "The certificate is not yet valid"
                    : "A generic error occurred" : "Hostname mismatch" : "The certificate has expired"
                    : "The date of the certificate is invalid"));
        }
    }

    @Override
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        if (isCurrentView(webView)) {
            AgreementWebView agreementWebView = this.page;
            // showError runs while the crashed view is still current; then the field is cleared
            // and the view destroyed without stopLoading.
            agreementWebView.showError("协议页面意外停止，请重新加载");
            WebView webView2 = agreementWebView.webView;
            agreementWebView.webView = null;
            if (webView2 != null) {
                agreementWebView.removeView(webView2);
                webView2.removeAllViews();
                webView2.destroy();
            }
        }
        // Returning true tells the system the renderer crash was handled, so the app process keeps
        // running.
        return true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Uri url;
        // A missing request or URL is blocked.
        if (webResourceRequest == null || (url = webResourceRequest.getUrl()) == null) {
            return true;
        }
        return handleUri(url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // Older string overload; a null string is parsed as empty and then goes through handleUri
        // like any other URI.
        Uri uri = Uri.parse(str == null ? "" : str);
        NullChecks.checkValue("parse(...)", uri);
        return handleUri(uri);
    }
}
