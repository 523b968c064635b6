package app.webview.boundary;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

/** androidx.webkit WebViewGlueCommunicator: the WebView APK's support-library entry. */
public final class WebViewProviderHolder {
    public static final WebViewProviderFactoryBoundaryInterface provider = WebViewProviderFactoryBoundaryInterface.PLATFORM;
}
