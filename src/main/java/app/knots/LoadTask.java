/*
 * Background job with two forms, chosen by constructor. kind 0 queries one page of knots for the
 * presenter's list kind and keyword. kind 1 writes a progress value for one knot uuid. Both catch
 * any Throwable, wrap it with a.a_2.n, and post the outcome to the UI thread along with their
 * generation token.
 */
package app.knots;

import app.bridera.tasks.DeferredAction2;
import app.data.AppConfig;
import app.oaid.OaidHolder;
import app.sync.TimetableRepository;

public final class LoadTask implements Runnable {
    public final int kind;
    public final String text;
    /**
     * Page number for kind 0; progress value for kind 1.
     */
    public final int number;
    public final int generation;
    public final KnotListPresenter presenter;

    /**
     * Page constructor: the int before the string is the page number.
     */
    public LoadTask(KnotListPresenter knotListPresenter, int i, String str, int i2) {
        this.kind = 0;
        this.presenter = knotListPresenter;
        this.number = i;
        this.text = str;
        this.generation = i2;
    }

    /**
     * Progress constructor: the string is the knot uuid and the first int is the value.
     */
    public LoadTask(KnotListPresenter knotListPresenter, String str, int i, int i2) {
        this.kind = 1;
        this.presenter = knotListPresenter;
        this.text = str;
        this.number = i;
        this.generation = i2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                KnotListPresenter presenter = this.presenter;
                int page = this.number;
                String keyword = this.text;
                Object result;
                try {
                    AppConfig data = presenter.data;
                    String key = presenter.mode.key;
                    P2.i_2.f("keyword", keyword);
                    // Loads one page of 20 items; an empty keyword means no filter.
                    result = ((TimetableRepository) data.knotRepository).queryKnotPage(key, page, 20, keyword.length() <= 0 ? null : keyword);
                } catch (Throwable e) {
                    // The wrapped Throwable becomes the result object; ResultPost treats a
                    // kotlin.Result.Failure as a failed load.
                    result = a.a_2.n(e);
                }
                // runOnUiThread runs the post at once when already on the UI thread, and queues it
                // otherwise.
                presenter.activity.runOnUiThread(new ResultPost(presenter, this.generation, result, page));
                return;
            }
            default: {
                KnotListPresenter presenter = this.presenter;
                String uuid = this.text;
                int value = this.number;
                Object result;
                try {
                    AppConfig data = presenter.data;
                    P2.i_2.f("uuid", uuid);
                    result = ((OaidHolder) data.progressStore).updateProgress(uuid, value);
                } catch (Throwable e) {
                    result = a.a_2.n(e);
                }
                // Widgets are refreshed only when the update did not yield a kotlin.Result.Failure. A throw from
                // the refresh is swallowed and does not block the UI post.
                if (!(result instanceof kotlin.Result.Failure)) {
                    O2.a_2 refresh = presenter.refreshAction;
                    try {
                        refresh.c();
                    } catch (Throwable e) {
                        a.a_2.n(e);
                    }
                }
                // The outcome is posted whether or not it failed, together with the uuid and
                // token.
                presenter.activity.runOnUiThread(new DeferredAction2(result, presenter, this.generation, uuid, 6));
                return;
            }
        }
    }
}
