package app.webview.boundary;

import java.util.Arrays;

/** androidx.webkit boundary features: those the WebView APK's support library must offer. */
public enum BoundaryFeatures {
    CREATE_WEB_VIEW;

    public boolean isSupported() {
        return Arrays.asList(WebViewProviderHolder.provider.getSupportedFeatures()).contains(name());
    }
}
