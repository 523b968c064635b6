/*
 * Groups an app window's streams: a shell stream, an optional event stream, and the streams used
 * for input and output. It closes them together, once. writeInput sends bytes on the input stream.
 * startControlThread hands the session and callbacks to a DispatchTask running on a daemon thread.
 */
package adb;

import app.main.DispatchTask;
import kotlin.jvm.functions.Function1;
import app.function.Clock;
import kotlin.jvm.functions.Function2;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WindowSession implements Closeable {
    public final AdbStream shellStream;
    public final AdbStream eventStream;
    public final AdbStream inputStream;
    public final AdbStream outputStream;
    public final AtomicBoolean closed;

    public WindowSession(AdbStream adbStream, AdbStream adbStream2, AdbStream adbStream3, AdbStream adbStream4, kotlin.jvm.functions.Function0 processOutput) {
        this.shellStream = adbStream;
        this.eventStream = adbStream2;
        this.inputStream = adbStream3;
        this.outputStream = adbStream4;
        this.closed = new AtomicBoolean();
    }

    /**
     * Synchronized so that the chunks of two concurrent writes are not interleaved on the stream.
     */
    public final synchronized void writeInput(byte[] bArr) throws IOException {
        AdbStream adbStream;
        if (this.closed.get()) {
            throw new IllegalStateException("应用窗口已关闭，请重新连接");
        }
        adbStream = this.inputStream;
        adbStream.outputStream.write(bArr);
    }

    public final void startControlThread(Function1 callback, Clock clock, Function2 function2) {
        Thread thread = new Thread(new DispatchTask(this, function2, callback, clock, 3), "tie-window-control");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public final void close() {
        AdbStream adbStream;
        // Only the first call closes the streams; the event stream may be null and is then
        // skipped, and later writeInput calls throw.
        if (this.closed.compareAndSet(false, true)) {
            this.shellStream.close();
            adbStream = this.eventStream;
            if (adbStream != null) {
                adbStream.close();
            }
            this.inputStream.close();
            this.outputStream.close();
        }
    }
}
