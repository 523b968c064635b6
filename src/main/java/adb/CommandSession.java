package adb;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Owns three streams and closes them together, once.
 */
public final class CommandSession implements Closeable {
    public final AdbStream stdin;
    public final AdbStream stdout;
    public final AdbStream stderr;
    public final AtomicBoolean closed;

    public CommandSession(AdbStream adbStream, AdbStream adbStream2, AdbStream adbStream3) {
        this.stdin = adbStream;
        this.stdout = adbStream2;
        this.stderr = adbStream3;
        this.closed = new AtomicBoolean();
    }

    /**
     * Synchronized so concurrent writes don't interleave chunks; fails after close.
     */
    public final synchronized void writeInput(byte[] bArr) throws IOException {
        if (this.closed.get()) {
            throw new IllegalStateException("Check failed.");
        }
        this.stdout.outputStream.write(bArr);
    }

    @Override
    public final void close() {
        // compareAndSet lets close run only once, even if called concurrently.
        if (this.closed.compareAndSet(false, true)) {
            this.stdin.close();
            this.stdout.close();
            this.stderr.close();
        }
    }
}
