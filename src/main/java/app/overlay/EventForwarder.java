package app.overlay;

import app.bridera.tasks.ChannelActionRunnable;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Moves a two-argument callback onto the session handler. Kind 0 takes (connected, phys) for
 * StatusTask. Any other kind takes a width and height for ChannelActionRunnable. Always returns
 * Unit.
 */
public final class EventForwarder implements callbacks.BiCallback {
    public final int kind;
    public final MirrorSession session;
    public final long sessionId;

    public EventForwarder(MirrorSession session, long sessionId, int kind) {
        this.kind = kind;
        this.session = session;
        this.sessionId = sessionId;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (kind) {
            case 0:
                boolean connected = (Boolean) p1;
                int phys = (Integer) p2;
                MirrorSession session = this.session;
                session.handler.post(new StatusTask(session, sessionId, phys, connected));
                break;
            default:
                int frameWidth = (Integer) p1;
                int physicalHeight = (Integer) p2;
                session = this.session;
                session.handler.post(new ChannelActionRunnable(session, sessionId, frameWidth, physicalHeight));
                break;
        }
        return Unit.INSTANCE;
    }
}
