package app.protocol;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One ADB packet: a 24-byte little-endian header (command, arg0, arg1, payload length, payload
 * byte sum, command inverted) and the payload.
 */
public final class AdbMessage {
    public final byte[] payload;
    public final int command;
    public final int arg0;
    public final int arg1;

    public AdbMessage(byte[] payload, int command, int arg0, int arg1) {
        this.payload = payload;
        this.command = command;
        this.arg0 = arg0;
        this.arg1 = arg1;
    }

    public final void writeTo(OutputStream out) throws IOException {
        int sum = 0;
        for (byte b : payload) {
            sum += b & 255;
        }
        ByteBuffer header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(command).putInt(arg0).putInt(arg1).putInt(payload.length).putInt(sum).putInt(~command);
        // One write, so a USB link sends header and payload in one transfer.
        ByteBuffer packet = ByteBuffer.allocate(24 + payload.length).put(header.array()).put(payload);
        out.write(packet.array());
        out.flush();
    }

    public final void send(OutputStream out) throws IOException {
        writeTo(out);
    }
}
