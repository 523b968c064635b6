/*
 * Bridges the end of MembershipPresenter.load back to the UI thread. It is invoked with the
 * combined future's void result and its error, and posts a ResourceLoadTask to the activity. That
 * task carries the error, the three per-source futures and the request id captured when the load
 * began. load and close both increment requestCount after that id is taken.
 */
package app.membership;

import app.bridera.tasks.ResourceLoadTask;

import B2.j_2;

import java.util.concurrent.CompletableFuture;

public final class LoadCompletion implements O2.e_2 {
    public final CompletableFuture methodsFuture;
    public final CompletableFuture plansFuture;
    public final MembershipPresenter presenter;
    public final int requestId;
    public final CompletableFuture subscriptionFuture;

    public LoadCompletion(MembershipPresenter presenter, int requestId, CompletableFuture plansFuture, CompletableFuture methodsFuture, CompletableFuture subscriptionFuture) {
        this.presenter = presenter;
        this.requestId = requestId;
        this.plansFuture = plansFuture;
        this.methodsFuture = methodsFuture;
        this.subscriptionFuture = subscriptionFuture;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Void ignored = (Void) obj;
        Throwable error = (Throwable) obj2;
        MembershipPresenter membershipPresenter = this.presenter;
        // This callback can run on an executor thread, so the UI work is posted with runOnUiThread
        // instead of being done here. The separate futures are passed so each source's result can
        // be read on its own.
        membershipPresenter.activity.runOnUiThread(new ResourceLoadTask(membershipPresenter, this.requestId, error, this.plansFuture, this.methodsFuture, this.subscriptionFuture));
        return j_2.a;
    }
}
