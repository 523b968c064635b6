/*
 * Closes a stream at most once, first sending it a single zero byte. If that send fails, the error
 * goes to wrapFailure and the stream is still closed.
 */
package adb;

import app.picker.PickerUtils;
import java.io.Closeable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class StreamCloser implements Closeable {
    public final AdbStream stream;
    public final AtomicBoolean closed;

    public StreamCloser(AdbStream adbStream) {
        this.stream = adbStream;
        this.closed = new AtomicBoolean();
    }

    @Override
    public final void close() {
        AdbStream adbStream = this.stream;
        if (this.closed.compareAndSet(false, true)) {
            try {
                adbStream.outputStream.write(new byte[]{0});
            } catch (Throwable th) {
                PickerUtils.wrapFailure(th);
            }
            adbStream.close();
        }
    }
}
