package app.work;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Logger;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

/**
 * The state of WorkManager's constraint-tracking worker while it starts its delegate (TaskRunner
 * kind 0 is that step): b the work's parameters, a_5 the app context, f the parameters handed to
 * the delegate, j the delegate, i the outcome, and h, set under lock g, once the constraints went
 * unmet.
 */
public final class ConstraintTrackingWorker {
    public static final String k = Logger.tagWithPrefix("ConstraintTrkngWrkr");
    public final WorkerParameters b;
    public final Context a_5;
    public final WorkerParameters f;
    public ListenableWorker j;
    public final SettableFuture<ListenableWorker.Result> i = SettableFuture.create();
    public final Object g = new Object();
    public volatile boolean h;

    public ConstraintTrackingWorker(Context context, WorkerParameters parameters) {
        this.a_5 = context;
        this.b = parameters;
        this.f = parameters;
    }
}
