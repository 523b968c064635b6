/*
 * Manages the knot list page shown as activity content and the dialogs layered on it. openList
 * closes any current presenter, builds a new KnotListPresenter, shows its view and starts it. Back
 * handling peels one layer per call: a showing edit dialog first, then a progress sheet, and
 * finally the list itself, which returns to the holder's saved page. close marks the navigator
 * closed, closes the presenter and clears the selection, after which openList does nothing.
 */
package app.account2;

import android.app.Dialog;
import app.data.AppConfig;
import app.function.Callback;
import app.function.Clock;
import app.knots.CarPanelController;
import app.knots.KnotListPresenter;
import app.main.ActivityContext;
import app.main.CatalogTask;
import app.main.MultiActionCallback;
import app.main.ThunkSupplier;
import app.overlay.DispatchTask;
import app.util.ObjectRef;
import app.util.Intrinsics;
import app.imagecrop.BottomSheetDialog;

import java.io.Closeable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class DialogNavigator implements Closeable {
    public final ActivityContext holder;
    public boolean closed;
    public final AppConfig store;
    public final Executor worker;
    public final CatalogTask widgetRefresher;
    public final Callback resultHandler;
    public final Clock clock;
    public KnotListPresenter activeDialog;
    public String selectedId;

    public DialogNavigator(ActivityContext activityContext, AppConfig appConfig, ExecutorService executorService, CatalogTask catalogTask, Callback resultCallback) {
        // The clock is always the shared CurrentTimeMillisRef, so presenters receive wall-clock
        // milliseconds.
        CurrentTimeMillisRef timeSource = CurrentTimeMillisRef.INSTANCE;
        // Only the worker is null-checked; the other arguments are stored as given.
        Intrinsics.checkNotNullParameter("worker", executorService);
        this.holder = activityContext;
        this.store = appConfig;
        this.worker = executorService;
        this.widgetRefresher = catalogTask;
        this.resultHandler = resultCallback;
        this.clock = timeSource;
    }

    /**
     * Returns false only when no list is active. Any other call removes exactly one layer and
     * returns true, so three presses can go edit dialog, then progress sheet, then list.
     */
    public final boolean dismissKnotDialog() {
        KnotListPresenter knotDialog = activeDialog;
        if (knotDialog == null) return false;
        Dialog editSheet = knotDialog.dialog;
        // A dialog that exists but is no longer showing counts as absent and falls through to the
        // next layer.
        if (editSheet != null ? editSheet.isShowing() : false) {
            editSheet.dismiss();
            return true;
        } else {
            BottomSheetDialog pendingOp = knotDialog.progress;
            if (pendingOp != null) {
                pendingOp.animateDismiss();
                return true;
            } else {
                // Last layer: the list itself is closed and the selection cleared before the
                // holder's stored page is reopened.
                KnotListPresenter knotListPresenter = activeDialog;
                if (knotListPresenter != null) {
                    knotListPresenter.close();
                }
                activeDialog = null;
                selectedId = null;
                holder.activity.openPage(holder.state, false);
                return true;
            }
        }
    }

    /**
     * Opens the knot list of a kind as the page content: its back button peels this navigator
     * (ThunkSupplier 17), a tapped or new knot opens the knot form (MultiActionCallback 17), a
     * saved progress refreshes home (DispatchTask 23).
     */
    public final void openList(CarPanelController kind) {
        if (closed) return;
        // The old presenter is closed first so that at most one list is active.
        if (activeDialog != null) activeDialog.close();
        // The callback is built before the presenter exists, so it gets this ref and the presenter
        // is stored into it right after construction.
        ObjectRef presenterRef = new ObjectRef();
        KnotListPresenter presenter = new KnotListPresenter(holder.activity, kind, holder.activity.theme, store, worker, new ThunkSupplier(17, this),
                new MultiActionCallback(presenterRef, 17, this), new DispatchTask(0, holder, ActivityContext.class, "refreshHome", "refreshHome()V", 0, 0, 23),
                widgetRefresher, clock);
        presenterRef.element = presenter;
        activeDialog = presenter;
        holder.activity.showContent(presenter.view);
        presenter.start();
    }

    // The names the back handling and the list's back button use.
    public final boolean handleBack() {
        return dismissKnotDialog();
    }

    public final boolean dismissActiveDialog() {
        return dismissKnotDialog();
    }

    @Override
    public final void close() {
        closed = true;
        KnotListPresenter knotListPresenter = activeDialog;
        if (knotListPresenter != null) {
            knotListPresenter.close();
        }
        activeDialog = null;
        selectedId = null;
    }
}
