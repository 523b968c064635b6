/*
 * Runnable that the presenter posts on its main-thread handler, with two jobs chosen by kind. kind
 * 0 is the countdown tick, which republishes the list. Any other kind copies the value from
 * p2.a_2.K of the pending search query into searchText and reloads, but only if that value differs
 * from the text already in use.
 */
package app.knots;

public final class DelayedTask implements Runnable {
    public final int kind;
    public final KnotListPresenter presenter;

    public DelayedTask(int i, KnotListPresenter knotListPresenter) {
        this.kind = i;
        this.presenter = knotListPresenter;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Countdown tick: republish while the list is active.
                KnotListPresenter presenter = this.presenter;
                // Cleared first so that, if the guard below skips publish, the presenter does not
                // keep a reference to a task that has already run.
                presenter.countdownTask = null;
                if (!presenter.closed && presenter.resumed && presenter.firstLoad) {
                    presenter.publish();
                }
                return;
            }
            default: {
                // Applies the trimmed search text and reloads when it changed.
                KnotListPresenter presenter = this.presenter;
                if (!presenter.closed) {
                    String query = p2.a_2.K(presenter.searchQuery);
                    // Compared with P2.i_2.b; equal text skips load, so repeating the same query
                    // does not refetch the first page.
                    if (!P2.i_2.b(query, presenter.searchText)) {
                        presenter.searchText = query;
                        presenter.load();
                    }
                }
                return;
            }
        }
    }
}
