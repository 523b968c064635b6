/*
 * Opens a TCP connection to a host and port for the Connection interface and hands out the
 * socket's own streams.
 */
package app.transport;

import app.text.StringSplitter;

import app.util.Intrinsics;

import app.function.Callback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public final class SocketConnection implements Connection {
    public final Socket socket;

    public SocketConnection(String str, int i, Callback callback) throws IOException {
        Intrinsics.checkParameterNotNull("host", str);
        Intrinsics.checkParameterNotNull("opening", callback);
        this.socket = new Socket();
        // The host must be non-blank and the port within 1..65535, or IllegalArgumentException is
        // thrown before any connect attempt.
        if (!StringSplitter.isBlank(str) && 1 <= i && i < 65536) {
            try {
                // The callback gets this object before connect starts; the connect itself may
                // block for up to 30 seconds.
                callback.onOpening(this);
                this.socket.connect(new InetSocketAddress(str, i), 30000);
                // Disables Nagle's algorithm so small writes go out at once; reads then time out
                // after 30 seconds until clearTimeout sets 0, meaning no limit.
                this.socket.setTcpNoDelay(true);
                this.socket.setSoTimeout(30000);
            } catch (Exception e) {
                // Any failure, from the callback or the connect, closes the socket before the
                // exception is rethrown.
                this.socket.close();
                throw e;
            }
        } else {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
    }

    @Override
    public final OutputStream getOutputStream2() throws IOException {
        OutputStream outputStream = this.socket.getOutputStream();
        Intrinsics.checkNotNullValue("getOutputStream(...)", outputStream);
        return outputStream;
    }

    @Override
    public final void close() throws IOException {
        this.socket.close();
    }

    @Override
    public final void clearTimeout() throws SocketException {
        this.socket.setSoTimeout(0);
    }

    @Override
    public final InputStream getInputStream2() throws IOException {
        InputStream inputStream = this.socket.getInputStream();
        Intrinsics.checkNotNullValue("getInputStream(...)", inputStream);
        return inputStream;
    }
}
