/*
 * OutputStream over one of two targets chosen by the constructor. Mode 0 passes writes and flushes
 * to a FileOutputStream, and mode 1 sends bytes to a USB connection by bulk transfer. In mode 1
 * the single-byte and whole-array writes funnel into the offset write. That write splits data into
 * chunks of at most 16384 bytes, each with a 10000 ms timeout, and checks the connection's closed
 * flag before every chunk.
 */
package app.datastore.io;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import app.transport.AdbUsbConnection;
import app.util.Intrinsics;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ModeOutputStream extends OutputStream {
    /**
     * 0 for a file target and 1 for a USB target. Every method switches on it and casts target to
     * match.
     */
    public final int mode;
    public final Closeable target;

    public ModeOutputStream(FileOutputStream fileOutputStream) {
        super();
        mode = 0;
        target = fileOutputStream;
    }

    public ModeOutputStream(AdbUsbConnection adbUsbConnection) {
        super();
        mode = 1;
        target = adbUsbConnection;
    }

    @Override
    public final void write(int i) throws IOException {
        switch (mode) {
            case 0:
                ((FileOutputStream) target).write(i);
                return;
            default:
                // Mode 1 wraps the byte in a one-element array so it takes the chunked path.
                write(new byte[]{(byte) i}, 0, 1);
                return;
        }
    }

    @Override
    public final void write(byte[] bytes, int offset, int length) {
        try {
            switch (mode) {
                case 0:
                    Intrinsics.checkParameterNotNull("bytes", bytes);
                    ((FileOutputStream) target).write(bytes, offset, length);
                    return;
                default:
                    AdbUsbConnection adbUsbConnection = (AdbUsbConnection) target;
                    Intrinsics.checkParameterNotNull("bytes", bytes);
                    // The check is written as offset > bytes.length - length so that offset plus
                    // length cannot overflow int. For example, offset 10 with length 5 on a
                    // 12-byte array fails.
                    if (offset < 0 || length < 0 || offset > bytes.length - length) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    int written = 0;
                    // Advances by the bytes actually transferred, so a short transfer is resent
                    // from where it stopped. 40000 bytes go as 16384, 16384 and 7232 when each
                    // transfer takes its whole chunk.
                    while (written < length) {
                        if (adbUsbConnection.closed.get()) {
                            throw new IOException("USB 连接已关闭");
                        }
                        UsbDeviceConnection usbDeviceConnection = adbUsbConnection.connection;
                        UsbEndpoint usbEndpoint = adbUsbConnection.outEndpoint;
                        int chunk = Math.min(length - written, 16384);
                        int transferred = usbDeviceConnection.bulkTransfer(usbEndpoint, bytes, offset + written, chunk, 10000);
                        // Zero or negative means nothing was sent, so the write throws instead of
                        // looping forever.
                        if (transferred <= 0) {
                            throw new IOException("USB 发送失败");
                        }
                        written += transferred;
                    }
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void close() throws IOException {
        // Mode 0 leaves the file stream open. Mode 1 uses OutputStream.close, which does nothing.
        switch (mode) {
            case 0:
                break;
            default:
                super.close();
                break;
        }
    }

    @Override
    public void flush() throws IOException {
        switch (mode) {
            case 0:
                ((FileOutputStream) target).flush();
                break;
            default:
                // OutputStream.flush does nothing, so in mode 1 data goes out only through the
                // write calls.
                super.flush();
                break;
        }
    }

    @Override
    public void write(byte[] bArr) throws IOException {
        switch (mode) {
            case 0:
                Intrinsics.checkParameterNotNull("b", bArr);
                ((FileOutputStream) target).write(bArr);
                break;
            default:
                // OutputStream.write(byte[]) forwards to write(bytes, 0, length), which reaches
                // the USB path.
                super.write(bArr);
                break;
        }
    }

    // Rethrows checked exceptions from a method that does not declare them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
