/*
 * Drives one feedback page: it owns the page's FeedbackState, builds a FeedbackView from callback
 * adapters made from this controller and method names, and queues loads on the given executor. The
 * id read from the session at construction fixes whose page this is. isActive turns false once the
 * session reports another id or the controller is closed, and then loadFeedback, reloadPage and
 * showDialog do nothing. Each load raises generation and hands the new value to its task, and
 * close raises it again. close also dismisses the open dialog and detaches the view's listeners.
 */
package app.feedback;

import app.api.ApiClient2;

import app.bridera.ActionHandler;
import app.bridera.ActivityActionHandler;
import app.bridera.DialogClickHandler;
import app.main.CallbackAdapter;
import app.main.CatalogTask;
import app.main.TaskRunnable;
import app.main.ValueSaver;
import app.overlay.DispatchTask;
import app.picker2.ParamForwarder;
import app.theme.ThemeTokens;
import app.util.Intrinsics;

import android.app.AlertDialog;
import android.app.Dialog;

import cn.elrotro.tie.MainActivity;

import java.io.Closeable;
import java.util.concurrent.Executor;

public final class FeedbackController implements Closeable {
    public boolean pending;
    /**
     * Read only in loadFeedback and reloadPage: in WALL mode it decides showAll and feeds the
     * refreshing and loading flags, and it lets a refreshed DETAIL page skip reloading.
     */
    public boolean refreshed;
    /** How often a page (the contact panel or another feedback page) was opened over this one. */
    public int coverCount;
    public final MainActivity activity;
    public String lastUser;
    public int generation;
    public final Integer postId;
    public final ApiClient2 dataSource;
    public final CatalogTask session;
    public final Executor executor;
    public final FeedbackCloseTask listener;
    public final ActivityActionHandler gateway;
    public final app.main.ActionHandler tracker;
    public final ValueSaver events;
    /**
     * Volatile so the write in close is seen by isActive on any thread; nothing shown sets it back
     * to false.
     */
    public volatile boolean closed;
    public AlertDialog dialog;
    public final String userId;
    public final FeedbackMode mode;
    public final FeedbackState state;
    public final FeedbackView view;

    public FeedbackController(MainActivity activity, FeedbackMode mode, Integer num, ThemeTokens theme, ApiClient2 apiClient2, CatalogTask catalogTask, Executor executor, FeedbackCloseTask feedbackCloseTask, ActivityActionHandler activityActionHandler, app.main.ActionHandler actionTracker, ValueSaver valueSaver) {
        Intrinsics.checkParameter("theme", theme);
        Intrinsics.checkParameter("worker", executor);
        this.activity = activity;
        this.mode = mode;
        this.postId = num;
        this.dataSource = apiClient2;
        this.session = catalogTask;
        this.executor = executor;
        this.listener = feedbackCloseTask;
        this.gateway = activityActionHandler;
        this.tracker = actionTracker;
        this.events = valueSaver;
        // The session is asked once here; isActive asks again on every check and compares the
        // answer with this value.
        this.userId = (String) catalogTask.call();
        this.state = new FeedbackState();
        // Each adapter gets this controller, a method name and its JVM descriptor, and its first
        // argument equals that method's parameter count, for example 2 for open(String, Integer)
        // and 0 for refresh().
        CallbackAdapter callbackAdapter = new CallbackAdapter(1, this, FeedbackController.class, "chooseSort", "chooseSort(Ljava/lang/String;)V", 0, 0, 10);
        DispatchTask dispatchTask = new DispatchTask(0, this, FeedbackController.class, "refresh", "refresh()V", 0, 0, 12);
        DispatchTask dispatchTask2 = new DispatchTask(0, this, FeedbackController.class, "retry", "retry()V", 0, 0, 13);
        CallbackAdapter callbackAdapter2 = new CallbackAdapter(1, this, FeedbackController.class, "vote", "vote(Lcn/elrotro/tie/core/network/FeedbackItem;)V", 0, 0, 11);
        ActionHandler actionHandler2 = new ActionHandler(2, this, FeedbackController.class, "open", "open(Ljava/lang/String;Ljava/lang/Integer;)V", 0, 0, 1);
        DispatchTask dispatchTask3 = new DispatchTask(0, this, FeedbackController.class, "submit", "submit()V", 0, 0, 14);
        ParamForwarder paramForwarder = new ParamForwarder(3, this, FeedbackController.class, "changed", "changed(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", 0, 0, 1);
        this.view = new FeedbackView(activity, theme, mode, this.state, feedbackCloseTask, callbackAdapter, dispatchTask, dispatchTask2, callbackAdapter2, actionHandler2, dispatchTask3, paramForwarder);
        this.view.setStateIsLoggedIn(!(this.userId == null || this.userId.length() == 0));
    }

    /**
     * Bit 1 of the flags makes z false and bit 2 makes i2 zero. With flags 3 from reloadPage in
     * WALL mode, refreshed true and lastUser equal to the sort, showAll ends false, refreshing
     * true and loading false. With refreshed false, showAll is true and the other two are false.
     */
    public static void loadFeedback(FeedbackController feedbackController, int i) {
        boolean z;
        int i2;
        if ((i & 1) != 0) {
            z = false;
        } else {
            z = true;
        }
        if ((i & 2) != 0) {
            i2 = 0;
        } else {
            i2 = 1;
        }
        FeedbackMode feedbackMode = feedbackController.mode;
        FeedbackState feedbackState = feedbackController.state;
        // CREATE pages never load, and an inactive controller leaves the state untouched.
        if (feedbackController.isActive() && feedbackMode != FeedbackMode.CREATE) {
            int i3 = feedbackController.generation + 1;
            feedbackController.generation = i3;
            String str = feedbackState.sort;
            FeedbackMode feedbackMode2 = FeedbackMode.WALL;
            if (feedbackMode == feedbackMode2) {
                feedbackState.showAll = !feedbackController.refreshed;
            } else {
                feedbackState.showAll = feedbackMode == FeedbackMode.DETAIL || !z;
            }
            // With flags 0 in MINE mode, z is true, so refreshing is true while showAll and
            // loading are false.
            feedbackState.refreshing = z || (i2 == 0 && feedbackMode == feedbackMode2 && feedbackController.refreshed && Intrinsics.areEqual(feedbackController.lastUser, str));
            feedbackState.loading = feedbackMode == feedbackMode2
                    && !(i2 == 0 && (!feedbackController.refreshed || Intrinsics.areEqual(feedbackController.lastUser, str)));
            feedbackState.error = "";
            feedbackController.view.render();
            feedbackController.executor.execute(new TaskRunnable(feedbackController, str, i3, 16));
        }
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        this.closed = true;
        this.generation++;
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        this.dialog = null;
        FeedbackView feedbackView = this.view;
        feedbackView.listener = null;
        feedbackView.titleInput.setOnEditorActionListener(null);
        feedbackView.contentInput.setOnEditorActionListener(null);
    }

    public final boolean isActive() {
        if (this.closed || !Intrinsics.areEqual(this.session.call(), this.userId)) {
            return false;
        }
        return true;
    }

    public final void reloadPage() {
        if (!isActive()) {
            return;
        }
        this.pending = false;
        // WALL and MINE pages, and DETAIL pages not yet refreshed, reload with flags 3; CREATE, a
        // refreshed DETAIL page and any other mode only re-render.
        if (this.mode != FeedbackMode.WALL && this.mode != FeedbackMode.MINE && (this.refreshed || this.mode != FeedbackMode.DETAIL)) {
            this.view.render();
        } else {
            loadFeedback(this, 3);
        }
    }

    public final void showDialog(String str, String str2, String str3, FeedbackCloseTask feedbackCloseTask) {
        if (!isActive()) {
            return;
        }
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        // The new dialog is stored so that close or the next showDialog can dismiss it; its
        // positive button gets this controller and the given task.
        AlertDialog alertDialogCreate = new AlertDialog.Builder(this.activity).setTitle(str).setMessage(str2).setPositiveButton(str3, new DialogClickHandler(this, 5, feedbackCloseTask)).create();
        alertDialogCreate.show();
        this.dialog = alertDialogCreate;
    }
}
