package app.overlay;

import adb.WindowSession;
import app.function.Clock;
import kotlin.Unit;

/** Writes one control message to the mirror's session; a failed write ends the mirror (ErrorReporter kind 3). */
public final class SendCommandTask implements Clock {
    public final MirrorSession session;
    public final long generation;
    public final WindowSession codec;
    public final byte[] payload;

    public SendCommandTask(MirrorSession session, long generation, WindowSession codec, byte[] payload) {
        this.session = session;
        this.generation = generation;
        this.codec = codec;
        this.payload = payload;
    }

    @Override
    public final Object c() {
        // Dropped once the mirror has moved on.
        if (session.generation == generation) {
            try {
                codec.writeInput(payload);
            } catch (Exception e) {
                session.handler.post(new ErrorReporter(session, generation, 3));
            }
        }
        return Unit.INSTANCE;
    }
}
