/*
 * Holds one of two deferred actions for an invite session: kind 0 clears the pending reward, and
 * any other kind starts a refresh.
 */
package app.invite;

import app.function.Clock;

import kotlin.Unit;

public final class PendingAction implements Clock {
    public final int kind;
    public final InviteSession session;

    public PendingAction(InviteSession inviteSession, int i) {
        this.kind = i;
        this.session = inviteSession;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                this.session.pendingReward = null;
                break;
            default:
                // Flag 2 drops the callback, and because bit 1 is clear the refresh runs in quiet
                // mode.
                InviteSession.refresh(this.session, null, 2);
                break;
        }
        return Unit.INSTANCE;
    }
}
