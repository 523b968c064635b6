/*
 * Adapts a target to Callable according to kind: kind 0 runs the Clock target and returns its
 * result, and any other kind wraps the JsReplyProxyBoundaryInterface target in a new ReplyProxy,
 * so a Clock can be placed in a FutureTask.
 */
package app.audio;

import app.function.Clock;
import web.ReplyProxy;

import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

public final class CallableAdapter implements Callable {
    public final int kind;
    public final Object target;

    public CallableAdapter(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                return ((Clock) this.target).run();
            default:
                JsReplyProxyBoundaryInterface jsReplyProxyBoundaryInterface = (JsReplyProxyBoundaryInterface) this.target;
                return new ReplyProxy(jsReplyProxyBoundaryInterface);
        }
    }
}
