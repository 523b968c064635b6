/*
 * Writes one pointer event: message type 5, the button mask, then x and y as 16-bit values clamped
 * into 0..width-1 and 0..height-1 of the client's current framebuffer.
 */
package app.remote.frame;

import app.io.Callback;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * RFB pointer event; the position is held inside the client's current framebuffer.
 */
public final class ClampedPositionMessage implements Callback {
    public final int buttons;
    public final int x;
    public final RemoteScreenClient client;
    public final int y;

    public ClampedPositionMessage(int buttons, int x, RemoteScreenClient client, int y) {
        this.buttons = buttons;
        this.x = x;
        this.client = client;
        this.y = y;
    }

    @Override
    public void writeTo(DataOutputStream out) throws IOException {
        out.writeByte(5);
        out.writeByte(buttons);
        // Example with width 1024: x of -5 sends 0, and x of 2000 sends 1023.
        out.writeShort(Math.max(0, Math.min(x, client.width - 1)));
        out.writeShort(Math.max(0, Math.min(y, client.height - 1)));
    }
}
