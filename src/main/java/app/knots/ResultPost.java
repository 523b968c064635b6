/*
 * Continuation with two kinds. kind 0 applies a knot page result for a KnotListPresenter. It
 * checks that the presenter is open and that the token still equals generation. It then appends
 * the page, updates total and page, clears loadingMore and publishes. kind 1 serves a
 * KnotFormController: it writes a progress value for the card's knot and passes the outcome to a
 * TaskRunnable through runOnUiThread.
 */
package app.knots;

import app.account2.KnotFormController;
import app.main.TaskRunnable;
import app.timetable.KnotListResult;
import app.timetable.WeekCard;

import java.io.Closeable;

public final class ResultPost implements Runnable {
    public final int kind;
    /**
     * Generation token for kind 0; progress value for kind 1.
     */
    public final int token;
    public final Object result;
    public final Closeable target;
    /**
     * Page number for kind 0; for kind 1, a value forwarded to the TaskRunnable.
     */
    public final int page;

    public ResultPost(KnotListPresenter knotListPresenter, int i, Object obj, int i2) {
        this.kind = 0;
        this.target = knotListPresenter;
        this.token = i;
        this.result = obj;
        this.page = i2;
    }

    public ResultPost(KnotFormController knotFormController, WeekCard weekCard, int i, int i2) {
        this.kind = 1;
        this.target = knotFormController;
        this.result = weekCard;
        this.token = i;
        this.page = i2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                KnotListPresenter presenter = (KnotListPresenter) this.target;
                if (!presenter.closed) {
                    // Results of an outdated load are dropped.
                    int generation = presenter.generation;
                    if (this.token == generation) {
                        Object value = this.result;
                        // A kotlin.Result.Failure result counts as a failed load: items stay as they were, but
                        // the state below is still updated and published.
                        KnotListResult loaded = (KnotListResult) (value instanceof kotlin.Result.Failure ? null : value);
                        if (loaded != null) {
                            KnotListSnapshot snapshot = presenter.snapshot;
                            // Mask 1016: items become the old items combined with the new ones by
                            // C2.o_2.w0, total and page take the loaded values, and all else is
                            // kept.
                            presenter.snapshot = KnotListSnapshot.copy(snapshot, C2.o_2.w0(snapshot.items, loaded.items), loaded.total, this.page, null, false, false, false, null, null, 1016);
                        }
                        // Mask 959 clears only bit 0x40, so loadingMore becomes false and every
                        // other field is kept.
                        presenter.snapshot = KnotListSnapshot.copy(presenter.snapshot, null, 0, 0, null, false, false, false, null, null, 959);
                        presenter.publish();
                    }
                }
                return;
            }
            default: {
                KnotFormController controller = (KnotFormController) this.target;
                WeekCard card = (WeekCard) this.result;
                int value = this.token;
                Object outcome;
                try {
                    // A throw from the store is caught and wrapped by a.a_2.n, so an outcome is
                    // posted in every case.
                    outcome = controller.data.knots.updateProgress(card.knot.uuid, value);
                } catch (Throwable e) {
                    outcome = a.a_2.n(e);
                }
                controller.host.activity.runOnUiThread(new TaskRunnable(controller, this.page, outcome, 22));
                return;
            }
        }
    }
}
