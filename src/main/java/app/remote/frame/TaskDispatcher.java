package app.remote.frame;

import app.function.Callback;
import app.lang.UnitValue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stateless one-argument actions chosen by kind. Kind 4 tells a cleared weak reference; kind 5 reads the HTTP status of a page; kind 9 asks the remote screen client for a full
 * (not incremental) framebuffer update; kind 11 waits the given milliseconds (the membership payment
 * poll); kinds 8 and 12 take an agreement page's loading flag (the legal document panel's,
 * the membership agreement's), which shows nothing more; kind 6 names a weekday (1 Monday to
 * 7 Sunday) in the knot form's weekly repeat summary.
 */
public final class TaskDispatcher implements Callback {
    public final int kind;

    public TaskDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object argument) {
        switch (kind) {
            case 4:
                // A companion listener whose view is gone.
                return ((java.lang.ref.WeakReference<?>) argument).get() == null;
            case 5:
                // The HTTP status of the page at the given URL (the customer-service page probe).
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL((String) argument).openConnection();
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    try {
                        return connection.getResponseCode();
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            case 9: {
                RemoteScreenClient client = (RemoteScreenClient) argument;
                try {
                    client.send(out -> {
                        out.writeByte(3);
                        out.writeBoolean(false);
                        out.writeShort(0);
                        out.writeShort(0);
                        out.writeShort(client.width);
                        out.writeShort(client.height);
                    });
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                return UnitValue.INSTANCE;
            }
            case 6:
                return new String[]{"一", "二", "三", "四", "五", "六", "日"}[((Number) argument).intValue() - 1];
            case 11:
                try {
                    Thread.sleep((Long) argument);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e);
                }
                return UnitValue.INSTANCE;
            case 8:
            case 12:
                return UnitValue.INSTANCE;
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
