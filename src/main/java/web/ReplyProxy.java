/*
 * Holds the boundary object that reply calls reach the WebView through. It is set once in the
 * constructor and never replaced.
 */
package web;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

/** androidx.webkit JavaScriptReplyProxy over its boundary object. */
public final class ReplyProxy {
    public final JsReplyProxyBoundaryInterface boundary;

    public ReplyProxy(JsReplyProxyBoundaryInterface boundary) {
        this.boundary = boundary;
    }
}
