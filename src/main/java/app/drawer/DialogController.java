package app.drawer;

import android.app.AlertDialog;

import androidx.lifecycle.MutableLiveData;

import app.account.CheckinManager;
import app.main.CatalogTask;

import cn.elrotro.tie.MainActivity;

import java.io.Closeable;
import java.util.concurrent.Executor;

/**
 * Finishes the active check-in from home, once (MainActionTask 21): the check-in manager ends it at
 * the time delaySupplier gives (SyncTask 1), the knot store refreshes, then home shows the result
 * (BackgroundTask 19), or a dialog says the running record was kept.
 */
public final class DialogController implements Closeable {
    public final MainActivity activity;
    public final CheckinManager repository;
    public final CatalogTask timetableStore;
    public final Executor executor;
    public final O2.a_2 delaySupplier;
    /** Runs on home after a finished check-in. */
    public final O2.a_2 localSource;
    /** Whether a finish runs, under both names its callers use. */
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<Boolean> remoteSource = loading;
    public AlertDialog dialog;
    public boolean started, finished, paused, closed, visible;

    public DialogController(MainActivity activity, CheckinManager repository, CatalogTask timetableStore, Executor executor, O2.a_2 delaySupplier, O2.a_2 localSource) {
        this.activity = activity;
        this.repository = repository;
        this.timetableStore = timetableStore;
        this.executor = executor;
        this.delaySupplier = delaySupplier;
        this.localSource = localSource;
        remoteSource.observeForever(busy -> visible = busy);
    }

    @Override
    public void close() {
        closed = true;
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}
