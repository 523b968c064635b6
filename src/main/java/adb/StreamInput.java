/*
 * InputStream over an AdbStream's queued payloads. read copies bytes from the current chunk and,
 * once that chunk is used up, blocks on the queue for the next one. Using up a chunk sends OKAY,
 * which lets the device send the next WRTE. End of stream is reported as -1 once the stream is
 * closed and its queued chunks have been read.
 */
package adb;

import app.collect.Lists;
import app.util.Intrinsics;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class StreamInput extends InputStream {
    public final AdbStream stream;
    public final AdbConnection connection;

    public StreamInput(AdbStream stream, AdbConnection connection) {
        super();
        this.stream = stream;
        this.connection = connection;
    }

    @Override
    public final int read() throws IOException {
        byte[] bArr = new byte[1];
        int read = read(bArr, 0, 1);
        // Masks to 0–255, so a data byte 0xFF returns 255 and cannot be mistaken for the -1 end
        // marker.
        return read < 0 ? -1 : bArr[0] & 255;
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        try {
            Intrinsics.checkNotNullParameter("bytes", bArr);
            // Written as i > length - i2 so that i + i2 cannot overflow; for example, with length
            // 10, i 8 and i2 5 the check fails because 8 > 5.
            if (i < 0 || i2 < 0 || i > bArr.length - i2) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            if (i2 == 0) {
                return 0;
            }
            while (this.stream.readOffset == this.stream.currentBuffer.length) {
                // Chunks that arrived before the close are still delivered before -1.
                if (this.stream.closed.get() && this.stream.incomingQueue.isEmpty()) {
                    return -1;
                }
                AdbStream adbStream = this.stream;
                ArrayBlockingQueue arrayBlockingQueue = adbStream.incomingQueue;
                long j = adbStream.timeoutMs;
                // A timeout of 0 means no read timeout: the queue is polled in 250 ms slices and
                // the loop repeats, so a close is noticed.
                if (j == 0) {
                    j = 250;
                }
                byte[] bArr3 = (byte[]) arrayBlockingQueue.poll(j, TimeUnit.MILLISECONDS);
                if (bArr3 == null) {
                    // With a nonzero timeout, a single poll that waits timeoutMs with no chunk
                    // fails the read.
                    if (this.stream.timeoutMs != 0) {
                        throw new IOException("设备服务接收超时");
                    }
                } else {
                    AdbStream adbStream2 = this.stream;
                    adbStream2.currentBuffer = bArr3;
                    adbStream2.readOffset = 0;
                    // An empty chunk is either the wake-up marker from markClosed, which gives -1,
                    // or an empty WRTE. An empty WRTE is acknowledged here because the copy path
                    // below never runs for it.
                    if (bArr3.length == 0) {
                        if (this.stream.closed.get()) {
                            return -1;
                        }
                        AdbConnection adbConnection = this.connection;
                        AdbStream adbStream3 = this.stream;
                        AdbConnection.sendCommand(adbConnection, "OKAY", adbStream3.localId, adbStream3.remoteId);
                    }
                }
            }
            AdbStream adbStream4 = this.stream;
            int readOffset = adbStream4.readOffset;
            byte[] bArr4 = adbStream4.currentBuffer;
            int length = bArr4.length - readOffset;
            // Copies at most the requested amount; for example, with a 100-byte chunk, offset 60
            // and a request of 16, 16 bytes are copied and the offset becomes 76.
            if (length > i2) {
                length = i2;
            }
            AdbStream adbStream5 = this.stream;
            byte[] bArr5 = adbStream5.currentBuffer;
            int i3 = adbStream5.readOffset;
            Lists.copyInto(bArr5, bArr, i, i3, i3 + length);
            AdbStream adbStream6 = this.stream;
            adbStream6.readOffset += length;
            // Acknowledge once the current chunk is fully consumed so the device sends the next one
            if (adbStream6.readOffset == adbStream6.currentBuffer.length && !adbStream6.closed.get()) {
                AdbConnection adbConnection2 = this.connection;
                AdbStream adbStream7 = this.stream;
                AdbConnection.sendCommand(adbConnection2, "OKAY", adbStream7.localId, adbStream7.remoteId);
            }
            return length;
        } catch (InterruptedException e) {
            // The InterruptedException from poll is rethrown unchanged even though read does not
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
