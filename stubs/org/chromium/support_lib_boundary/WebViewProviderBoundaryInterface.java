package org.chromium.support_lib_boundary;

import java.lang.reflect.InvocationHandler;

/**
 * Stands in for org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface (androidx.webkit's
 * boundary to the WebView APK, not served here): the per-WebView calls of the support library.
 */
public interface WebViewProviderBoundaryInterface {
    void addWebMessageListener(String jsObjectName, String[] allowedOriginRules, InvocationHandler listener);

    void removeWebMessageListener(String jsObjectName);

    InvocationHandler addDocumentStartJavaScript(String script, String[] allowedOriginRules);
}
