package org.chromium.support_lib_boundary;

/**
 * Stands in for org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface (androidx.webkit's
 * boundary to the WebView APK, not served here): the reply channel of a page's message.
 */
public interface JsReplyProxyBoundaryInterface {
}
