/*
 * Runs the membership page. It holds a MembershipState and builds a MembershipView whose callbacks
 * are bound back to this presenter. It fetches plans, payment capabilities and the subscription in
 * parallel on the executor, and polls payment status. Work is tied to the account id read from the
 * session at construction: isActive turns false once close runs or the session reports another
 * account. load, close, showDialog and renderState return early when inactive, and requireActive
 * throws. load and close increment requestCount, so results can be matched to the request that
 * started them. Only one dialog is tracked in currentDialog, and a new one dismisses the last.
 */
package app.membership;

import app.function.Callback;
import app.config.AppConfig;
import app.customization.InsetsListener;
import app.main.ActionDispatcher;
import app.main.ActionHandler;
import app.main.CallbackAdapter;
import app.main.CatalogTask;
import app.main.MainActionTask;
import app.main.StateConsumer;
import app.api.ApiClient2;
import app.overlay.DispatchTask;
import app.picker2.AlipayLauncher;
import app.remote.frame.TaskDispatcher;
import app.text.NumberParser;

import cn.elrotro.tie.MainActivity;

import android.app.AlertDialog;
import android.app.Dialog;

import java.io.Closeable;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;

public final class MembershipPresenter implements Closeable {
    public final MainActivity activity;
    public final ApiClient2 apiClient;
    public final String accountId;
    public final StateConsumer planStore;
    public AlertDialog currentDialog;
    public final CatalogTask session;
    public final MembershipState state;
    public final MembershipView view;
    public volatile boolean closed;
    public int requestCount;
    public final Executor executor;
    public final Callback uiDispatcher;
    public final Callback delayer;
    public final AlipayLauncher dialogFactory;

    /**
     * Only one level of cause is unwrapped, so the message of an exception wrapped by a future is
     * preferred over the wrapper's. For example, a wrapper whose cause says timeout yields
     * timeout, and a null or empty message yields the fallback.
     */
    public static String errorMessage(Throwable error, String fallback) {
        Throwable cause = error.getCause();
        if (cause != null) {
            error = cause;
        }
        String message = error.getMessage();
        if (message != null && message.length() > 0) {
            return message;
        }
        return fallback;
    }

    public MembershipPresenter(MainActivity mainActivity, ApiClient2 apiClient2, CatalogTask catalogTask, AlipayLauncher alipayLauncher, ExecutorService executorService, StateConsumer stateConsumer, MainActionTask mainActionTask, AppConfig appConfig) throws JSONException {
        ActionHandler actionHandler = new ActionHandler(mainActivity, 12);
        TaskDispatcher taskDispatcher = new TaskDispatcher(11);
        InsetsListener insetsListener = new InsetsListener(1);
        P2.i_2.f("worker", executorService);
        this.activity = mainActivity;
        this.apiClient = apiClient2;
        this.session = catalogTask;
        this.dialogFactory = alipayLauncher;
        this.executor = executorService;
        this.planStore = stateConsumer;
        this.uiDispatcher = actionHandler;
        this.delayer = taskDispatcher;
        // The account id is captured once here, and isActive compares later session values against
        // it, so a login change makes the presenter inactive.
        this.accountId = (String) catalogTask.call();
        MembershipState membershipState = new MembershipState();
        // plans and paymentMethods both start as the same C2.w_2.a list, with loading true, so the
        // first render shows the page as loading.
        List list = C2.w_2.a;
        membershipState.plans = list;
        membershipState.paymentMethods = list;
        membershipState.loading = true;
        this.state = membershipState;
        CallbackAdapter selectPlanCallback = new CallbackAdapter(1, this, MembershipPresenter.class, "selectPlan", "selectPlan(I)V", 0, 0, 22);
        CallbackAdapter selectMethodCallback = new CallbackAdapter(1, this, MembershipPresenter.class, "selectMethod", "selectMethod(Ljava/lang/String;)V", 0, 0, 23);
        CallbackAdapter agreeCallback = new CallbackAdapter(1, this, MembershipPresenter.class, "agree", "agree(Z)V", 0, 0, 24);
        DispatchTask payTask = new DispatchTask(0, this, MembershipPresenter.class, "pay", "pay()V", 0, 0, 28);
        DispatchTask redeemTask = new DispatchTask(0, this, MembershipPresenter.class, "redeem", "redeem()V", 0, 0, 29);
        // The view receives bound references to this presenter for plan and method selection,
        // agreement, pay and redeem. The manage-subscription action is MembershipAction kind 0.
        MembershipAction membershipAction = new MembershipAction(0, this, MembershipPresenter.class, "manageSubscription", "manageSubscription()V", 0, 0, 0);
        this.view = new MembershipView(mainActivity, membershipState, mainActionTask, selectPlanCallback, selectMethodCallback, agreeCallback, payTask, redeemTask, membershipAction, appConfig, insetsListener);
    }

    public final void load() {
        if (!isActive()) {
            return;
        }
        // Each load takes a new id: requestCount 5 becomes 6, and LoadCompletion carries 6.
        int requestId = this.requestCount + 1;
        this.requestCount = requestId;
        MembershipState membershipState = this.state;
        // loading is set and rendered before any fetch begins.
        membershipState.loading = true;
        renderState();
        // PlanFetcher kinds 0, 1 and 2 run in parallel on executor. allOf completes after all
        // three finish, and completes exceptionally if any of them failed.
        CompletableFuture[] futures = new CompletableFuture[3];
        PlanFetcher planFetcher = new PlanFetcher(this, 0);
        Executor executor = this.executor;
        CompletableFuture plansFuture = CompletableFuture.supplyAsync(planFetcher, executor);
        futures[0] = plansFuture;
        futures[1] = CompletableFuture.supplyAsync(new PlanFetcher(this, 1), executor);
        futures[2] = CompletableFuture.supplyAsync(new PlanFetcher(this, 2), executor);
        CompletableFuture<Void> allDone = CompletableFuture.allOf(futures);
        // The individual futures go to LoadCompletion, so each result can be read separately once
        // allOf completes.
        LoadCompletion loadCompletion = new LoadCompletion(this, requestId, plansFuture, futures[1], futures[2]);
        allDone.whenComplete(new ActionDispatcher(loadCompletion, 3));
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        // closed is volatile so requireActive on worker threads sees it. Incrementing requestCount
        // makes the id held by any pending load stale.
        this.closed = true;
        this.requestCount++;
        Dialog dialog = this.currentDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        // currentDialog is cleared after dismissal so a later showDialog finds nothing to dismiss.
        this.currentDialog = null;
        this.view.close();
    }

    public final void showDialog(String title, String message) {
        if (!isActive()) {
            return;
        }
        Dialog previous = this.currentDialog;
        if (previous != null) {
            previous.dismiss();
        }
        // A single-button alert that replaces any earlier dialog; it is skipped when the presenter
        // is inactive.
        AlertDialog alertDialog = new AlertDialog.Builder(this.activity).setTitle(title).setMessage(message).setPositiveButton("确定", null).create();
        alertDialog.show();
        this.currentDialog = alertDialog;
    }

    public final boolean isActive() {
        // Both conditions are read on every call, so a session switch is noticed without any
        // notification.
        return !this.closed && P2.i_2.b(this.session.call(), this.accountId);
    }

    public final void renderState() {
        if (!isActive()) {
            return;
        }
        this.view.renderState();
    }

    public final void requireActive() {
        if (!isActive()) {
            // When thrown on a worker thread, this makes the fetch or poll fail, so its future
            // completes with this error.
            throw new IllegalStateException("登录状态已变化，请重新打开会员页");
        }
    }

    public final void waitForPayment(String orderNo) throws UnsupportedEncodingException {
        // Polls at most 12 times, and delayer is given 1500 after each unpaid reply. The activity
        // check at the start of each pass stops polling after a logout or close.
        for (int i = 0; i < 12; i++) {
            requireActive();
            // The order number is URL-encoded before it is appended to the query.
            Object payStatus = ApiClient2.toJsonObject(ApiClient2.request(6, this.apiClient, "queryPayStatus?order_no=".concat(ApiClient2.encode(orderNo)), this.accountId)).opt("pay_status");
            if (payStatus != null) {
                String status = payStatus.toString();
                if (status != null) {
                    String lowerCase = status.toLowerCase(Locale.ROOT);
                    P2.i_2.e("toLowerCase(...)", lowerCase);
                    // A status counts as paid when it is the text paid in any letter case, or when
                    // it passes the numeric check against 1.0; any other value keeps polling.
                    if (lowerCase.equals("paid") || P2.i_2.a(NumberParser.parseDouble(status), 1.0)) {
                        return;
                    }
                }
            }
            this.delayer.invoke(1500L);
        }
        // Reached only after all 12 polls return without a paid status.
        throw new IllegalStateException("支付结果仍在确认，请稍后在会员页下拉刷新");
    }
}
