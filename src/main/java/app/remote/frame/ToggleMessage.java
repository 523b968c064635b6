package app.remote.frame;

import app.function.Callback;
import app.lang.UnitValue;

/**
 * Sends an RFB key event for keysym: kind 1 a key typed on the view, kind 2 a modifier held or
 * released from the toolbar.
 */
public final class ToggleMessage implements Callback {
    public final int keysym;
    public final int kind;
    public final boolean down;

    public ToggleMessage(int keysym, int kind, boolean down) {
        this.keysym = keysym;
        this.kind = kind;
        this.down = down;
    }

    @Override
    public Object invoke(Object session) {
        try {
            ((RemoteScreenClient) session).send(out -> {
                out.writeByte(4);
                out.writeBoolean(down);
                out.writeShort(0);
                out.writeInt(keysym);
            });
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return UnitValue.INSTANCE;
    }
}
