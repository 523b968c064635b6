/*
 * Runs the invite screen for one user: it loads stats and records, binds invite codes, claims
 * rewards and shows result dialogs one at a time. refresh starts two fetches in parallel on the
 * executor and combines them. The result returns to the UI thread tagged with a generation number.
 * isActive gates every step, and close sets flags that make pending work end quietly.
 */
package app.invite;

import app.lang.Pair;

import app.main.ActionDispatcher;
import app.main.ActivityActionInvoker;
import app.main.CallbackAdapter;
import app.main.CatalogTask;
import app.main.MainActionTask;
import app.imagecrop.DismissListener;
import app.overlay.DispatchTask;
import app.util.Intrinsics;
import app.api.InviteApi;
import functions.ComposableFunction3;
import app.callbacks.Combiner;

import android.app.AlertDialog;
import android.app.Dialog;

import cn.elrotro.tie.MainActivity;

import java.io.Closeable;
import java.util.ArrayDeque;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public final class InviteSession implements Closeable {
    public final MainActivity activity;
    public final InviteApi api;
    public final ComposableFunction3 dispatcher;
    public final Executor executor;
    /**
     * Holds the invite returned by a successful bind and is passed to the view with records.
     */
    public JSONObject boundInvite;
    public volatile boolean closed;
    public AlertDialog dialog;
    /**
     * Counts refreshes and closes, and each refresh hands its own value to the completion handler.
     */
    public int generation;
    public boolean quiet;
    /**
     * Holds pending title and message pairs so that only one dialog is created at a time.
     */
    public final ArrayDeque messageQueue;
    public JSONArray records;
    public Integer pendingReward;
    public final String userId;
    public final InviteView view;
    public boolean busy;
    public final CatalogTask session;

    public InviteSession(MainActivity mainActivity, InviteApi inviteApi, CatalogTask catalogTask, ExecutorService executor, MainActionTask mainAction) {
        ActivityActionInvoker dispatcher = new ActivityActionInvoker(mainActivity, 1);
        Intrinsics.checkNotNull("worker", executor);
        this.activity = mainActivity;
        this.api = inviteApi;
        this.session = catalogTask;
        this.executor = executor;
        this.dispatcher = dispatcher;
        // The user id is read once here, and isActive compares later reads against it.
        this.userId = (String) catalogTask.call();
        this.records = new JSONArray();
        this.messageQueue = new ArrayDeque();
        this.view = new InviteView(mainActivity, mainAction, new DispatchTask(0, this, InviteSession.class, "share", "share()V", 0, 0, 16), new DispatchTask(0, this, InviteSession.class, "bind", "bind()V", 0, 0, 17), new PendingAction(this, 1), new CallbackAdapter(1, this, InviteSession.class, "claim", "claim(I)V", 0, 0, 12));
    }

    // Flag bit 1 clears quiet mode, flag bit 2 drops the callback.
    public static void refresh(InviteSession inviteSession, PendingAction pendingAction, int i) {
        PendingAction clock;
        // Example: flag 1 gives quiet false with the callback kept; flag 2 gives quiet true with
        // no callback; flag 0 gives quiet true with the callback kept.
        boolean z4 = (i & 1) == 0;
        if ((i & 2) != 0) {
            clock = null;
        } else {
            clock = pendingAction;
        }
        Executor executor = inviteSession.executor;
        // Nothing changes for a closed or switched session, and the generation is not bumped.
        if (!inviteSession.isActive()) {
            return;
        }
        // Each refresh takes a new generation, which is captured into its CompletionHandler before
        // either fetch starts.
        int i2 = inviteSession.generation + 1;
        inviteSession.generation = i2;
        inviteSession.quiet = z4;
        inviteSession.render();
        // Stats and records are fetched at the same time, and the Combiner produces the Pair that
        // CompletionHandler later casts; if either fetch fails, the combined future fails.
        CompletableFuture combined = CompletableFuture.supplyAsync(new FetchTask(inviteSession, 0), executor).thenCombine(CompletableFuture.supplyAsync(new FetchTask(inviteSession, 1), executor), (new Combiner(3)::invoke));
        combined.whenComplete(new ActionDispatcher(new CompletionHandler(inviteSession, i2, clock), 2));
    }

    public final void render() {
        boolean z4 = this.busy;
        this.view.updateClaimButtons(z4, this.pendingReward, this.quiet);
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        // The flag is volatile because FetchTask reads it through isActive on executor threads.
        this.closed = true;
        // Bumping the generation here too means a refresh still in flight no longer matches the
        // current value.
        this.generation++;
        this.messageQueue.clear();
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        this.dialog = null;
        // Clearing the code listener detaches the view from this session.
        this.view.setOnCode(null);
    }

    public final void showMessage(String title, String message) {
        if (isActive()) {
            Pair pair = new Pair(title, message);
            ArrayDeque arrayDeque = this.messageQueue;
            arrayDeque.add(pair);
            showNextMessage();
        }
    }

    public final void showNextMessage() {
        if (isActive()) {
            Dialog dialog = this.dialog;
            // While a dialog is showing, new messages stay queued instead of stacking dialogs.
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            ArrayDeque arrayDeque = this.messageQueue;
            if (!arrayDeque.isEmpty()) {
                Pair pair = (Pair) arrayDeque.remove();
                String str = (String) pair.first;
                String str2 = (String) pair.second;
                AlertDialog create = new AlertDialog.Builder(this.activity).setTitle(str).setMessage(str2).setPositiveButton("确定", null).create();
                create.setOnDismissListener(new DismissListener(4, this));
                create.show();
                this.dialog = create;
            }
        }
    }

    public final boolean isActive() {
        // The session becomes inactive once closed, or once the catalog task reports a different
        // user than the one captured at construction.
        return !this.closed && Intrinsics.areEqual(this.session.call(), this.userId);
    }
}
