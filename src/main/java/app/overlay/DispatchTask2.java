/*
 * Runs one of three deferred actions chosen by kind. Kinds 0 and 1 post an ErrorReporter of the
 * same kind to the session's handler and return Unit. Kind 2, which only the string constructor
 * sets, passes the session id and string to LanNative.runCall and returns its result.
 */
package app.overlay;

import kotlin.Unit;
import app.function.Clock;
import cn.elrotro.tie.presentation.lan.LanNative;

public final class DispatchTask2 implements Clock {
    public final int kind;
    public final Object payload;
    public final long sessionId;

    public DispatchTask2(MirrorSession session, long sessionId, int kind) {
        this.kind = kind;
        this.payload = session;
        this.sessionId = sessionId;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0:
                MirrorSession session = (MirrorSession) payload;
                session.handler.post(new ErrorReporter(session, sessionId, 0));
                return Unit.INSTANCE;
            case 1:
                session = (MirrorSession) payload;
                session.handler.post(new ErrorReporter(session, sessionId, 1));
                return Unit.INSTANCE;
            default:
                // Any kind other than 0 or 1 reads payload as a String, so the session constructor
                // should only be given kind 0 or 1.
                String payload = (String) this.payload;
                return LanNative.runCall(sessionId, payload);
        }
    }

    public DispatchTask2(long sessionId, String payload) {
        kind = 2;
        this.sessionId = sessionId;
        this.payload = payload;
    }
}
