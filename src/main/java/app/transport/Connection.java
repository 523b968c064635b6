/*
 * Byte-stream link shared by the socket and USB transports: callers take its input and output
 * streams, close it, and can remove the read timeout.
 */
package app.transport;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

public interface Connection extends Closeable {
    public void clearTimeout() throws SocketException;

    public InputStream getInputStream2() throws IOException;

    public OutputStream getOutputStream2() throws IOException;
}
