/*
 * Supplies one of the two invite-page requests, stats or the first records page, for
 * CompletableFuture.supplyAsync on the session's executor.
 */
package app.invite;

import java.util.function.Supplier;

public final class FetchTask implements Supplier {
    public final int kind;
    public final InviteSession session;

    public FetchTask(InviteSession inviteSession, int i) {
        this.kind = i;
        this.session = inviteSession;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        switch (this.kind) {
            case 0:
                InviteSession inviteSession = this.session;
                // The session is checked again on the worker thread because it may have closed or
                // switched users after the task was queued.
                if (inviteSession.isActive()) {
                    return inviteSession.api.request(null, "stats", inviteSession.userId);
                }
                // This exception completes the future exceptionally, and the combined future then
                // reaches CompletionHandler as its Throwable.
                throw new IllegalStateException("Check failed.");
            default:
                InviteSession inviteSession2 = this.session;
                if (inviteSession2.isActive()) {
                    // Only the first page of 20 records is ever requested.
                    return inviteSession2.api.request(null, "records?page=1&page_size=20", inviteSession2.userId);
                }
                throw new IllegalStateException("Check failed.");
        }
    }
}
