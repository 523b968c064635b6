/*
 * OutputStream that sends bytes on an AdbStream as WRTE packets of at most maxPayload bytes. Each
 * packet first takes a write permit, and only an OKAY from the device grants one.
 */
package adb;

import app.util.Intrinsics;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public final class StreamOutput extends OutputStream {
    public final AdbStream stream;
    public final AdbConnection connection;

    public StreamOutput(AdbStream stream, AdbConnection connection) {
        super();
        this.stream = stream;
        this.connection = connection;
    }

    @Override
    public final void write(int i) throws IOException {
        write(new byte[]{(byte) i}, 0, 1);
    }

    @Override
    public final void write(byte[] bArr, int i, int i2) throws IOException {
        try {
            Intrinsics.checkNotNullParameter("bytes", bArr);
            if (i < 0 || i2 < 0 || i > bArr.length - i2) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            int i3 = i;
            while (i3 < i + i2) {
                // Each chunk needs an OKAY from the device before it may be sent
                if (!this.stream.writePermits.tryAcquire(15, TimeUnit.SECONDS) || this.stream.closed.get()) {
                    throw new IOException("设备服务无法发送");
                }
                // For example, with maxPayload 4096 a 10000-byte write goes out as 4096, 4096 and
                // 1808 bytes and uses three permits.
                int min = Math.min(this.connection.maxPayload, (i + i2) - i3);
                AdbConnection adbConnection = this.connection;
                AdbStream adbStream = this.stream;
                adbConnection.sendPacket(adbStream.localId, adbStream.remoteId, "WRTE", Arrays.copyOfRange(bArr, i3, i3 + min));
                i3 += min;
            }
        } catch (InterruptedException e) {
            // An interrupt during the permit wait is rethrown unchanged even though write does not
            // declare it.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
