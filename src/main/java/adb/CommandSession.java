package adb;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Owns a phone server's three streams (audio, control, and the shell process that runs the server)
 * and closes them together, once.
 */
public final class CommandSession implements Closeable {
    public final AdbStream audio;
    public final AdbStream control;
    public final AdbStream process;
    public final AtomicBoolean closed;

    public CommandSession(AdbStream audio, AdbStream control, AdbStream process) {
        this.audio = audio;
        this.control = control;
        this.process = process;
        this.closed = new AtomicBoolean();
    }

    /**
     * Synchronized so concurrent writes don't interleave chunks; fails after close.
     */
    public final synchronized void writeInput(byte[] bArr) throws IOException {
        if (this.closed.get()) {
            throw new IllegalStateException("Check failed.");
        }
        this.control.outputStream.write(bArr);
    }

    @Override
    public final void close() {
        // compareAndSet lets close run only once, even if called concurrently.
        if (this.closed.compareAndSet(false, true)) {
            this.audio.close();
            this.control.close();
            this.process.close();
        }
    }
}
