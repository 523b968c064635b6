/*
 * Lets the host decide how a resolved URL is loaded into a given WebView.
 */
package app.agreement;

import android.webkit.WebView;

public interface PageLoader {
    void loadUrl(WebView webView, String url);
}
