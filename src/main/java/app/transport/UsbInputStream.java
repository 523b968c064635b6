/*
 * Buffered InputStream over the bulk in endpoint of an AdbUsbConnection. Each refill pulls up to
 * 16384 bytes in one bulk transfer, and reads hand out buffered bytes until the buffer is drained.
 * A failed or empty transfer is reported by an IOException, not by -1.
 */
package app.transport;

import app.collect.Lists;

import app.util.Intrinsics;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.IOException;
import java.io.InputStream;

public final class UsbInputStream extends InputStream {
    public final AdbUsbConnection connection;
    public final byte[] buffer = new byte[16384];
    /**
     * validCount is the byte count of the last transfer and readPos the next unread index; readPos
     * never exceeds validCount.
     */
    public int validCount = 0;
    public int readPos = 0;

    public UsbInputStream(AdbUsbConnection adbUsbConnection) {
        super();
        this.connection = adbUsbConnection;
    }

    @Override
    public final int read() throws IOException {
        byte[] bArr = new byte[1];
        if (read(bArr, 0, 1) < 0) {
            return -1;
        }
        // Masks the signed byte to 0..255 so no byte value collides with -1.
        return bArr[0] & 255;
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        Intrinsics.checkParameterNotNull("bytes", bArr);
        if (i < 0 || i2 < 0 || i > bArr.length - i2) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        } else if (i2 == 0) {
            return 0;
        } else {
            if (!this.connection.closed.get()) {
                // Refill the buffer once everything buffered has been consumed.
                if (this.readPos == this.validCount) {
                    AdbUsbConnection adbUsbConnection = this.connection;
                    UsbDeviceConnection usbDeviceConnection = adbUsbConnection.connection;
                    UsbEndpoint usbEndpoint = adbUsbConnection.inEndpoint;
                    byte[] bArr2 = this.buffer;
                    // The timeout is read from the connection on each refill, so a clearTimeout
                    // affects the next transfer.
                    this.validCount = usbDeviceConnection.bulkTransfer(usbEndpoint, bArr2, bArr2.length, adbUsbConnection.timeout);
                    this.readPos = 0;
                    if (this.validCount <= 0) {
                        throw new IOException("USB 接收超时或连接已断开");
                    }
                }
                // Returns only what is already buffered: with 100 bytes buffered, 60 read and 50
                // requested, 40 are copied and the next call refills.
                int Companion = Math.min(i2, this.validCount - this.readPos);
                Lists.copyInto(this.buffer, bArr, i, this.readPos, Companion + this.readPos);
                this.readPos += Companion;
                return Companion;
            }
            throw new IOException("USB 连接已关闭");
        }
    }
}
