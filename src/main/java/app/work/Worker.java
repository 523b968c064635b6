package app.work;

import androidx.work.ListenableWorker;
import androidx.work.impl.utils.futures.SettableFuture;

/** A worker whose work runs synchronously: h() does it and f takes its outcome (TaskRunner's default kind). */
public abstract class Worker {
    public final SettableFuture<ListenableWorker.Result> f = SettableFuture.create();

    public abstract ListenableWorker.Result h();
}
