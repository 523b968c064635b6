/*
 * Receives the paired stats and records from refresh's combined fetch, or the failure that ended
 * it, and passes both to a PendingTask on the activity's UI thread.
 */
package app.invite;

import app.function.Clock;
import kotlin.jvm.functions.Function2;

import lang.Pair;
import kotlin.Unit;

import app.bridera.tasks.PendingTask;

public final class CompletionHandler implements Function2 {
    public final Clock callback;
    public final int generation;
    public final InviteSession session;

    public CompletionHandler(InviteSession inviteSession, int i, Clock clock) {
        this.session = inviteSession;
        this.generation = i;
        this.callback = clock;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Pair pair = (Pair) obj;
        Throwable th = (Throwable) obj2;
        InviteSession inviteSession = this.session;
        // The generation and callback captured when refresh started travel with the result, so the
        // UI-thread task can relate it to the refresh that produced it.
        inviteSession.activity.runOnUiThread(new PendingTask(inviteSession, this.generation, this.callback, th, pair, 3));
        return Unit.INSTANCE;
    }
}
