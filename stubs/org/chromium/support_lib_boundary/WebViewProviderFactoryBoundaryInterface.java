package org.chromium.support_lib_boundary;

import android.webkit.WebView;

/**
 * Stands in for org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
 * (androidx.webkit's boundary to the WebView APK, not served here): the APK's support-library entry.
 * The platform WebView here carries no support-library glue, so {@link #PLATFORM} is what the app
 * gets, as androidx.webkit does for such a WebView: no support-library features, and the per-WebView
 * calls refused, so the app takes its own platform WebView paths (JavaScript interface, scripts run
 * by its WebViewClient).
 */
public interface WebViewProviderFactoryBoundaryInterface {
    String[] getSupportedFeatures();

    WebViewProviderBoundaryInterface createWebView(WebView webView);

    WebViewProviderFactoryBoundaryInterface PLATFORM = new WebViewProviderFactoryBoundaryInterface() {
        @Override
        public String[] getSupportedFeatures() {
            return new String[0];
        }

        @Override
        public WebViewProviderBoundaryInterface createWebView(WebView webView) {
            throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
        }
    };
}
