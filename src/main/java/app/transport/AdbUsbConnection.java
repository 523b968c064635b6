/*
 * Opens an ADB link over USB. The constructor scans the device's interfaces for the ADB one, picks
 * its bulk in and bulk out endpoints, checks permission, opens the device and claims the
 * interface, and only then builds the input and output streams. UsbInputStream reads through the
 * connection, in endpoint, timeout and closed flag held here, while ModeOutputStream is given this
 * object. Every setup failure, checked ones included, leaves as an exception, so no half-built
 * object is returned.
 */
package app.transport;

import app.collect.CollectionUtils;

import app.datastore.io.ModeOutputStream;

import app.picker.PickerUtils;

import app.util.Intrinsics;


import app.ranges.IntIterator;
import app.ranges.IntRange;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AdbUsbConnection implements Connection {
    public final UsbInterface adbInterface;
    /**
     * Set once by close; UsbInputStream checks it before each read, so reads after close throw
     * instead of touching a released interface.
     */
    public final AtomicBoolean closed;
    public final UsbDeviceConnection connection;
    /**
     * Every endpoint of the ADB interface in index order, searched for the first bulk in and the
     * first bulk out endpoint.
     */
    public final ArrayList endpoints;
    public final UsbEndpoint inEndpoint;
    public final UsbEndpoint outEndpoint;
    public final ModeOutputStream output;
    public final UsbInputStream stream;
    /**
     * Bulk transfer timeout in milliseconds, read by UsbInputStream on each refill; volatile so a
     * clearTimeout from one thread is seen by a reading thread. Starts at 10000, and 0 means
     * bulkTransfer waits with no limit.
     */
    public volatile int timeout;

    public AdbUsbConnection(UsbManager usbManager, UsbDevice usbDevice) {
        try {
            UsbInterface usbInterface;
            UsbEndpoint usbEndpoint;
            UsbEndpoint usbEndpoint2;
            Intrinsics.checkParameterNotNull("device", usbDevice);
            this.closed = new AtomicBoolean();
            this.timeout = 10000;
            // Collects interfaces by index from 0 up to getInterfaceCount, exclusive, so the
            // search below takes the first match in device order.
            IntRange rangeOf = app.ranges.RangesKt.until(0, usbDevice.getInterfaceCount());
            ArrayList arrayList = new ArrayList(CollectionUtils.collectionSizeOrDefault(rangeOf));
            IntIterator it = (IntIterator) rangeOf.iterator();
            while (it.hasNext) {
                arrayList.add(usbDevice.getInterface(it.nextInt()));
            }
            // ADB interface: vendor class 255, subclass 66, protocol 1.
            Iterator it2 = arrayList.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    usbInterface = null;
                    break;
                }
                usbInterface = (UsbInterface) it2.next();
                if (usbInterface.getInterfaceClass() == 255 && usbInterface.getInterfaceSubclass() == 66 && usbInterface.getInterfaceProtocol() == 1) {
                    break;
                }
            }
            // Without an ADB interface, setup stops with an IOException before any endpoint or
            // permission work.
            if (usbInterface != null) {
                this.adbInterface = usbInterface;
                IntRange rangeOf2 = app.ranges.RangesKt.until(0, this.adbInterface.getEndpointCount());
                ArrayList arrayList2 = new ArrayList(CollectionUtils.collectionSizeOrDefault(rangeOf2));
                IntIterator it3 = (IntIterator) rangeOf2.iterator();
                while (it3.hasNext) {
                    arrayList2.add(this.adbInterface.getEndpoint(it3.nextInt()));
                }
                this.endpoints = arrayList2;
                // Bulk endpoint (type 2) directed to the host (128).
                Iterator it4 = this.endpoints.iterator();
                while (true) {
                    if (!it4.hasNext()) {
                        usbEndpoint = null;
                        break;
                    }
                    usbEndpoint = (UsbEndpoint) it4.next();
                    UsbEndpoint usbEndpoint3 = usbEndpoint;
                    if (usbEndpoint3.getType() == 2 && usbEndpoint3.getDirection() == 128) {
                        break;
                    }
                }
                UsbEndpoint usbEndpoint4 = usbEndpoint;
                if (usbEndpoint4 != null) {
                    this.inEndpoint = usbEndpoint4;
                    // Bulk endpoint (type 2) directed to the device (0).
                    Iterator it5 = this.endpoints.iterator();
                    while (true) {
                        if (!it5.hasNext()) {
                            usbEndpoint2 = null;
                            break;
                        }
                        usbEndpoint2 = (UsbEndpoint) it5.next();
                        UsbEndpoint usbEndpoint5 = usbEndpoint2;
                        if (usbEndpoint5.getType() == 2 && usbEndpoint5.getDirection() == 0) {
                            break;
                        }
                    }
                    UsbEndpoint usbEndpoint6 = usbEndpoint2;
                    if (usbEndpoint6 != null) {
                        this.outEndpoint = usbEndpoint6;
                        // Permission must already be granted; this case throws a SecurityException
                        // rather than an IOException.
                        if (usbManager.hasPermission(usbDevice)) {
                            // openDevice returns null when the device cannot be opened, which
                            // becomes an IOException.
                            UsbDeviceConnection openDevice = usbManager.openDevice(usbDevice);
                            if (openDevice != null) {
                                this.connection = openDevice;
                                try {
                                    // With force false, a driver already holding the interface is
                                    // not detached; the claim just fails and setup throws.
                                    if (!connection.claimInterface(adbInterface, false)) {
                                        throw new IOException("USB 调试接口已被占用或无法访问，请关闭其他互联应用后重试");
                                    }
                                } catch (Throwable th) {
                                    try {
                                        connection.close();
                                    } catch (Throwable th2) {
                                        PickerUtils.wrapFailure(th2);
                                    }
                                    throw th;
                                }
                                // The streams are built last, after every field they read has been
                                // set.
                                this.stream = new UsbInputStream(this);
                                this.output = new ModeOutputStream(this);
                            } else {
                                throw new IOException("无法打开 USB 设备");
                            }
                        } else {
                            throw new SecurityException("需要先通过系统弹窗允许访问 USB 设备");
                        }
                    } else {
                        throw new IOException("缺少 USB 输出端点");
                    }
                } else {
                    throw new IOException("缺少 USB 输入端点");
                }
            } else {
                throw new IOException("该 USB 设备未提供 ADB 接口，请检查手机 USB 调试设置");
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public final OutputStream getOutputStream2() {
        return this.output;
    }

    @Override
    public final void close() {
        UsbDeviceConnection usbDeviceConnection = this.connection;
        // compareAndSet lets only the first call release and close the device; later or concurrent
        // calls do nothing.
        if (this.closed.compareAndSet(false, true)) {
            try {
                usbDeviceConnection.releaseInterface(this.adbInterface);
            } finally {
                usbDeviceConnection.close();
            }
        }
    }

    @Override
    public final void clearTimeout() {
        // Zero makes later bulk transfers wait with no limit; a transfer already in progress keeps
        // the timeout it was given.
        this.timeout = 0;
    }

    @Override
    public final InputStream getInputStream2() {
        return this.stream;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the erased cast throws the
        // Throwable as is, checked or not; rethrow never returns, and its return type only lets
        // callers write throw rethrow(...) to end the flow.
        throw (T) thrown;
    }
}
