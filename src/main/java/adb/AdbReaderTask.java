/*
 * Runs the read loop on the daemon thread that AdbConnection starts with kind 0. It reads one ADB
 * message at a time from the transport, looks up the stream by the message's arg1, and acts on the
 * command. OKAY records the device's id for the stream on the first reply and adds one write
 * permit. WRTE queues the payload for StreamInput, and CLSE answers the device and retires the
 * stream. A read failure, a full queue or an unknown command closes the whole connection, which
 * marks every registered stream closed.
 */
package adb;

import app.protocol.AdbMessage;
import app.internal.CompatHelper;
import app.picker.PickerUtils;
import java.io.IOException;

public final class AdbReaderTask implements Runnable {
    /**
     * Picks the work: 0 runs the read loop, and any other value only closes the connection.
     */
    public final int kind;
    public final AdbConnection connection;

    public AdbReaderTask(AdbConnection connection, int kind) {
        this.kind = kind;
        this.connection = connection;
    }

    @Override
    public final void run() {
        int i = this.kind;
        AdbConnection adbConnection = this.connection;
        switch (i) {
            case 0:
                try {
                    // The flag is checked only between messages, so a read that is already blocked
                    // keeps waiting until the transport yields a message or throws.
                    while (!adbConnection.closed.get()) {
                        AdbMessage readAdbFrame = CompatHelper.readAdbMessage(adbConnection.transport.getInputStream2());
                        // arg1 is the id this side gave the stream in openStream; an id with no
                        // stream gives null.
                        AdbStream adbStream = (AdbStream) adbConnection.streams.get(readAdbFrame.arg1);
                        int i2 = readAdbFrame.command;
                        if (i2 == CompatHelper.fourCharToInt("OKAY")) {
                            if (adbStream != null) {
                                int i3 = readAdbFrame.arg0;
                                // Only the first OKAY sets remoteId and releases openStream's
                                // wait; every OKAY, including that first one, adds one write
                                // permit.
                                if (adbStream.remoteId == 0) {
                                    adbStream.remoteId = i3;
                                    adbStream.openLatch.countDown();
                                }
                                adbStream.writePermits.release();
                            }
                        } else if (i2 == CompatHelper.fourCharToInt("WRTE")) {
                            if (adbStream == null) {
                                // Data for an unknown stream is refused with CLSE, sent with arg1
                                // as the local id and arg0 as the remote id.
                                AdbConnection.sendCommand(adbConnection, "CLSE", readAdbFrame.arg1, readAdbFrame.arg0);
                            } else {
                                // The queue holds 8 chunks and offer does not block, so a reader
                                // that falls 8 chunks behind, or data arriving after a local
                                // close, ends the whole connection through the catch.
                                if (adbStream.closed.get() || !adbStream.incomingQueue.offer(readAdbFrame.payload)) {
                                    throw new IOException("ADB 接收队列超限");
                                }
                            }
                        } else if (i2 == CompatHelper.fourCharToInt("CLSE")) {
                            if (adbStream != null) {
                                // The device closed the stream: answer with CLSE unless already closed locally
                                if (!adbStream.closed.get()) {
                                    AdbConnection streamConnection = adbStream.connection;
                                    try {
                                        AdbConnection.sendCommand(streamConnection, "CLSE", adbStream.localId, adbStream.remoteId);
                                    } catch (Throwable th) {
                                        PickerUtils.wrapFailure(th);
                                    }
                                }
                                // Wakes any opener, reader or writer blocked on the stream, then
                                // unregisters it so later frames with this id take the
                                // unknown-stream path.
                                adbStream.markClosed();
                                adbStream.connection.streams.remove(adbStream.localId);
                            }
                        } else {
                            throw new IOException("设备返回了不支持的 ADB 消息");
                        }
                    }
                    return;
                } catch (Exception e) {
                    // An exception from the transport or the checks above ends the loop and closes
                    // the connection; close runs its body only once.
                    adbConnection.close();
                    return;
                }
            default:
                adbConnection.close();
                return;
        }
    }
}
