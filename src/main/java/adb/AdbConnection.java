package adb;

import app.collect.CollectionsKt;
import app.internal.CompatHelper;
import app.picker.PickerUtils;
import app.text.Charsets;
import app.text.StringSplitter;
import app.transport.Connection;
import app.util.Intrinsics;
import app.function.Clock;
import app.protocol.AdbMessage;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class AdbConnection implements Closeable {
    public final Connection transport;
    public final int maxPayload;
    public final AtomicBoolean closed;
    public final AtomicReference windowController;
    public final ConcurrentHashMap streams;
    public final AtomicInteger nextLocalId;
    public final Object sendLock;

    public AdbConnection(Connection connection, int i) {
        this.transport = connection;
        this.maxPayload = i;
        this.closed = new AtomicBoolean();
        this.windowController = new AtomicReference(null);
        this.streams = new ConcurrentHashMap();
        this.nextLocalId = new AtomicInteger(1);
        this.sendLock = new Object();
        Thread thread = new Thread(new AdbReaderTask(this, 0), "tie-adb-read");
        thread.setDaemon(true);
        thread.start();
    }

    public static AdbStream open(AdbConnection adbConnection, String str, int i) throws IOException, InterruptedException {
        return adbConnection.openStream(str, 15000L, (i & 4) != 0 ? 15000L : 0L);
    }

    public static void sendCommand(AdbConnection adbConnection, String str, int i, int i2) throws IOException {
        adbConnection.sendPacket(i, i2, str, new byte[0]);
    }

    /** Opens a service with 15 s to open and 15 s per read. */
    public final AdbStream open(String service) throws IOException, InterruptedException {
        return openStream(service, 15000L, 15000L);
    }

    public final AdbStream open(String service, long openMs, long readMs) throws IOException, InterruptedException {
        return openStream(service, openMs, readMs);
    }

    public final AdbStream openStream(String str, long j, long j2) throws IOException, InterruptedException {
        Intrinsics.checkNotNullParameter("service", str);
        if (StringSplitter.isBlank(str) || StringSplitter.contains(str, (char) 0) || str.getBytes(Charsets.UTF_8).length >= 4096) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (j <= 0 || j2 < 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (this.closed.get()) {
            throw new IllegalStateException("Check failed.");
        }
        int andIncrement = this.nextLocalId.getAndIncrement();
        AdbStream adbStream = new AdbStream(this, andIncrement, j2);
        this.streams.put(Integer.valueOf(andIncrement), adbStream);
        try {
            sendPacket(andIncrement, 0, "OPEN", str.concat("\u0000").getBytes(Charsets.UTF_8));
            // The first OKAY from the device carries its remote id
            if (adbStream.openLatch.await(j, TimeUnit.MILLISECONDS) && adbStream.remoteId != 0) {
                return adbStream;
            }
            throw new IOException("设备未接受服务请求");
        } catch (Exception e) {
            adbStream.close();
            throw e;
        }
    }

    @Override
    public final void close() {
        if (this.closed.compareAndSet(false, true)) {
            try {
                this.transport.close();
            } catch (Throwable th) {
                PickerUtils.wrapFailure(th);
            }
            ConcurrentHashMap concurrentHashMap = this.streams;
            Collection<AdbStream> values = concurrentHashMap.values();
            Intrinsics.checkNotNullExpressionValue("<get-values>(...)", values);
            for (AdbStream adbStream : CollectionsKt.toList(values)) {
                adbStream.markClosed();
            }
            concurrentHashMap.clear();
            Clock clock = (Clock) this.windowController.getAndSet(null);
            if (clock != null) {
                try {
                    clock.invoke();
                } catch (Throwable th2) {
                    PickerUtils.wrapFailure(th2);
                }
            }
        }
    }

    public final void sendPacket(int i, int i2, String str, byte[] bArr) throws IOException {
        synchronized (this.sendLock) {
            if (this.closed.get()) {
                throw new IOException("设备连接已关闭");
            }
            new AdbMessage(bArr, CompatHelper.fourCharToInt(str), i, i2).writeTo(this.transport.getOutputStream2());
        }
    }
}
