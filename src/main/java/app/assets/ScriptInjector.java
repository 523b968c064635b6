package app.assets;

import android.webkit.WebView;

import app.webview.boundary.WebViewProviderHolder;

import java.util.Set;

/** androidx.webkit WebViewCompat.addDocumentStartJavaScript: runs script at the start of each page from the allowed origins. */
public final class ScriptInjector {
    public static void addDocumentStartScript(WebView webView, String script, Set<String> allowedOriginRules) {
        WebViewProviderHolder.provider.createWebView(webView).addDocumentStartJavaScript(script, allowedOriginRules.toArray(new String[0]));
    }
}
