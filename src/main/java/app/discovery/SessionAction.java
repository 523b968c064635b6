/*
 * Callback that sends one ClampedPositionMessage, built from its three stored integers and the
 * given client, then returns the unit value.
 */
package app.discovery;

import app.function.Callback;
import app.lang.UnitValue;
import app.remote.frame.ClampedPositionMessage;
import app.remote.frame.RemoteScreenClient;

import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity;

public final class SessionAction implements Callback {
    public final int edge1;
    public final int edge2;
    public final int edge3;

    /**
     * The argument order differs from the message's: the first argument goes to the message
     * second, the second goes fourth, and the third goes first.
     */
    public SessionAction(int edge3, int edge1, int edge2) {
        this.edge3 = edge3;
        this.edge1 = edge1;
        this.edge2 = edge2;
    }

    @Override
    public final Object invoke(Object session) {
        RemoteScreenClient client = (RemoteScreenClient) session;
        int classInit = RemoteDesktopActivity.CLASS_INIT;
        try {
            client.send(new ClampedPositionMessage(this.edge2, this.edge3, client, this.edge1));
        } catch (java.io.IOException e) {
            // invoke cannot declare IOException, so the failure is rethrown unchecked; a caller
            // that catches Throwable, such as TimedSessionTask, still sees it.
            throw new java.io.UncheckedIOException(e);
        }
        return UnitValue.INSTANCE;
    }
}
