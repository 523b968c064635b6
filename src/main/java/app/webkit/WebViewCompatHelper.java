/*
 * Returns the platform WebView's class loader through the static method added in API 28.
 */
package app.webkit;

import android.webkit.WebView;

/** androidx.webkit WebViewCompat from API 28. */
public final class WebViewCompatHelper {
    public static ClassLoader getWebViewClassLoader() {
        return WebView.getWebViewClassLoader();
    }
}
