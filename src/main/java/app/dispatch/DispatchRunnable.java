/*
 * Bundles many small deferred actions into one Runnable: each instance pairs an integer selector
 * with a target object, and run() casts the target to the type that selector expects and performs
 * one short step on it, such as showing the keyboard, draining a stream, pumping a move queue or
 * starting an animation. The casts are unchecked, so kind and target must be matched when the
 * instance is built, or run() throws ClassCastException. Several branches do blocking work on the
 * calling thread and then hand a success or wrapped-failure result to the UI thread through
 * runOnUiThread.
 */
package app.dispatch;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import adb.AdbStream;
import adb.DeviceShell;
import adb.NullOutputStream;

import app.account.AppState;
import app.main.CatalogTask;
import app.account2.HomeThemeEditor;
import app.account2.TaskRunnable;
import app.agreement.AgreementWebView;
import app.api.ApiClient;
import app.belverix.BaseDialog;
import app.belverix.FragmentManagerImpl;
import app.belverix.Listener;
import app.barcode.BarcodeHelper;
import app.camera.AutoFocusListener;
import app.camera.Toggler;
import app.bridera.LauncherView;
import app.citypicker.CityPickerDialog;
import app.function.Clock;
import app.companion.CheckInView;
import app.config.AppConfig;
import app.drawer.PopupPanel;
import app.drawer.ShortcutDrawer;
import app.drawer.SplashView;
import app.imagecrop.UrlImageView;
import app.insets.InsetsCallback;
import kotlin.io.ByteStreamsKt;
import app.knots.RecordPanel;
import app.layout.MoveEntry;
import app.layout.TieControlQueue;
import app.login.BindAccountForm;
import app.membership.MembershipPresenter;
import app.membership.ResultUiTask;
import app.refresh.PullRefreshLayout;
import app.result.Results;
import app.task.Job;
import app.account2.KnotFormController;
import app.util.Checks;
import app.webview.AtlasHeader;
import app.widget.WidgetSettingsScreen;

import cn.elrotro.tie.bridera.session.CarConnectionService;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;
import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity;
import cn.elrotro.tie.presentation.timetable.TimetableImportActivity;

import com.journeyapps.barcodescanner.BarcodeView;

/** Runs one of several posted actions on its target, chosen by {@code kind}. */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch of run(): 0 to 28 each have their own case, and any other value, negative
     * ones included, falls to the default branch, which treats the target as a
     * WidgetSettingsScreen.
     */
    public final int kind;
    /**
     * The object acted on; its runtime type must match what the branch for kind casts it to.
     */
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Builds a kind 1 instance that drains the given stream; the shell argument is not stored.
     */
    public DispatchRunnable(DeviceShell shell, AdbStream stream) {
        this(1, stream);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                View view = (View) target;
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 0);
                break;
            case 1:
                AdbStream stream = (AdbStream) target;
                // Drain the stream's input, discarding everything read.
                try {
                    // Reads in 8192-byte chunks until the stream ends, so this blocks the running
                    // thread for the life of the stream.
                    ByteStreamsKt.copyTo(stream.inputStream, new NullOutputStream(), 8192);
                    break;
                } catch (Throwable th) {
                    // The failure is wrapped and the result dropped, so a read error simply ends
                    // the drain without rethrowing.
                    Results.wrapFailure(th);
                    break;
                }
            case 2:
                TieControlQueue tieControlQueue = (TieControlQueue) target;
                try {
                    // Consumer loop: each pass takes one entry under the lock and runs it, until
                    // the queue is closed.
                    while (true) {
                        MoveEntry moveEntry;
                        synchronized (tieControlQueue.lock) {
                            // Loops rather than waiting once, so a wakeup that finds the queue
                            // still empty and open just waits again.
                            while (!tieControlQueue.closed && tieControlQueue.queue.isEmpty()) {
                                tieControlQueue.lock.wait();
                            }
                            // Closing wins over pending work: once closed is set, entries still in
                            // the queue are left unrun and the loop exits.
                            moveEntry = tieControlQueue.closed ? null : (MoveEntry) tieControlQueue.queue.removeFirst();
                        }
                        if (moveEntry == null) {
                            break;
                        }
                        // The action runs outside the synchronized block, so producers can add
                        // entries while it executes.
                        moveEntry.action.call();
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that wait() cleared, so code further up the
                    // thread can still see the interruption.
                    Thread.currentThread().interrupt();
                    break;
                }
                break;
            case 3:
                CarConnectionService carConnectionService = (CarConnectionService) target;
                int flags = CarConnectionService.DEFAULT_FLAGS;
                carConnectionService.applyPreviewTransform();
                break;
            case 4:
                LauncherView.settle((LauncherView) target);
                break;
            case 5:
                BarcodeHelper.update((BarcodeView) ((InsetsCallback) target).view);
                break;
            case 6:
                ((AppState) target).update();
                break;
            case 7:
                Toggler toggler = ((AutoFocusListener) target).manager;
                // Clears active before toggle() so the toggle starts from the inactive state.
                toggler.active = false;
                toggler.toggle();
                break;
            case 8:
                Listener listener = (Listener) target;
                Checks.checkNotNull("this$0", listener);
                Runnable runnable = listener.runnable;
                if (runnable != null) {
                    // Runs the pending runnable at most once; the field is cleared only after it
                    // returns, so if it throws, the runnable stays set.
                    runnable.run();
                    listener.runnable = null;
                }
                break;
            case 9:
                FragmentManagerImpl fragmentManagerImpl = (FragmentManagerImpl) target;
                // Errors caused by running after the state was saved or the host went away are ignored.
                try {
                    FragmentManagerImpl.executePending(fragmentManagerImpl);
                    break;
                } catch (IllegalStateException e) {
                    // The match is on the exact message text, so any other IllegalStateException,
                    // or a differently worded one, is rethrown.
                    if (!Checks.areEqual(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw e;
                    }
                } catch (NullPointerException e) {
                    // Same exact-text rule: only this message about a missing host handler is
                    // swallowed.
                    if (!Checks.areEqual(e.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw e;
                    }
                }
                break;
            case 10:
                BaseDialog.runDeferred((BaseDialog) target);
                break;
            case 11:
                ((BindAccountForm) target).updateCountdown();
                break;
            case 12:
                View view2 = ((CheckInView) target).noteInput;
                // noteInput may be null, in which case nothing takes focus.
                if (view2 != null) {
                    view2.requestFocus();
                    break;
                }
                break;
            case 13:
                UrlImageView urlImageView = (UrlImageView) target;
                // Teardown runs only once the view is detached; an attached view keeps its image.
                if (!urlImageView.isAttachedToWindow()) {
                    urlImageView.loadToken++;
                    urlImageView.loading = false;
                    // The image is removed from the view before the bitmap is recycled, because
                    // drawing a recycled bitmap fails.
                    urlImageView.setImageBitmap(null);
                    Bitmap bitmap = urlImageView.bitmap;
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    urlImageView.bitmap = null;
                    break;
                }
                break;
            case 14:
                SplashView splashView = (SplashView) target;
                // The ready callback fires only if the splash is still attached, so a splash
                // removed before this runs never notifies.
                if (splashView.isAttachedToWindow()) {
                    splashView.listener.onReady();
                    break;
                }
                break;
            case 15:
                ((Job) target).execute();
                break;
            case 16:
                ShortcutDrawer shortcutDrawer = (ShortcutDrawer) target;
                if (!shortcutDrawer.closed) {
                    // Scrim and panel animate together over 220 ms, to full opacity and to an x
                    // offset of 0, unless the drawer was closed first.
                    shortcutDrawer.scrim.animate().alpha(1.0f).setDuration(220L).start();
                    shortcutDrawer.panel.animate().translationX(0.0f).setDuration(220L).start();
                    break;
                }
                break;
            case 17:
                PopupPanel popupPanel = (PopupPanel) target;
                ShortcutDrawer openPanel;
                // openPanel is read once into a local, which is then null-checked and used for
                // binding.
                if (!popupPanel.closed && (openPanel = popupPanel.openPanel) != null) {
                    openPanel.bindUser(popupPanel.dataSource.getUser());
                    break;
                }
                break;
            case 18:
                LedgerActivity ledgerActivity = (LedgerActivity) target;
                // Finishes when the account captured as loginAccount no longer equals the account
                // id now in prefs, and skips finish() if the activity is already finishing.
                if (!Checks.areEqual(ledgerActivity.loginAccount, ledgerActivity.container().prefs.getAccountId()) && !ledgerActivity.isFinishing()) {
                    ledgerActivity.finish();
                    break;
                }
                break;
            case 19:
                AgreementWebView agreementWebView = (AgreementWebView) target;
                AppConfig appConfig = agreementWebView.session;
                // Reloads only when open and when the source value differs from currentUrl, so
                // repeated posts with an unchanged value do nothing.
                if (!agreementWebView.closed && !Checks.areEqual(agreementWebView.currentUrl, ((Clock) appConfig.source).get())) {
                    agreementWebView.currentUrl = (String) ((Clock) appConfig.source).get();
                    agreementWebView.loadPage();
                    break;
                }
                break;
            case 20:
                ((RecordPanel) target).loadMoreIfNeeded();
                break;
            case 21:
                HomeThemeEditor homeThemeEditor = (HomeThemeEditor) target;
                if (!homeThemeEditor.closed) {
                    homeThemeEditor.buildPage();
                    break;
                }
                break;
            case 22:
                CatalogTask task = ((KnotFormController) target).services.refreshWidgets;
                try {
                    // A failure from the refresh task is wrapped and dropped rather than rethrown.
                    task.call();
                    break;
                } catch (Throwable th) {
                    Results.wrapFailure(th);
                    break;
                }
            case 23:
                View view3 = ((CityPickerDialog) target).rootLayout;
                // Slides the root from its own height back to 0; for a 600 px tall view it moves
                // from y+600 to y+0 over 300 ms, and a view not yet laid out (height 0) shows no
                // motion.
                ObjectAnimator animator = ObjectAnimator.ofFloat(view3, View.TRANSLATION_Y, view3.getHeight(), 0.0f);
                animator.setDuration(300L);
                animator.start();
                break;
            case 24:
                RemoteDesktopActivity remoteDesktopActivity = (RemoteDesktopActivity) target;
                // The empty-state message and help panel appear only when there is no connection,
                // no attempt under way and no discovered device.
                if (!remoteDesktopActivity.connected && !remoteDesktopActivity.connecting && remoteDesktopActivity.devices.isEmpty()) {
                    TextView textView = remoteDesktopActivity.statusText;
                    if (textView != null) {
                        textView.setText("\u672a\u53d1\u73b0\u53ef\u8fde\u63a5\u7684 Mac");
                    }
                    View view4 = remoteDesktopActivity.helpPanel;
                    if (view4 != null) {
                        // 0 is View.VISIBLE.
                        view4.setVisibility(0);
                    }
                    break;
                }
                break;
            case 25:
                TimetableImportActivity timetableImportActivity = (TimetableImportActivity) target;
                int defaultValue = TimetableImportActivity.DEFAULT_VALUE;
                Object importResult;
                try {
                    // The load runs on the current thread; its value or a wrapped failure is then
                    // passed to the UI thread through a TaskRunnable with selector 2.
                    importResult = timetableImportActivity.getAppInstance().load();
                } catch (Throwable th) {
                    importResult = Results.wrapFailure(th);
                }
                timetableImportActivity.runOnUiThread(new TaskRunnable(timetableImportActivity, 2, importResult));
                break;
            case 26:
                ((PullRefreshLayout) target).updateOffset();
                break;
            case 27:
                MembershipPresenter membershipPresenter = (MembershipPresenter) target;
                Object cancelResult;
                try {
                    // requireActive sits inside the try, so a failed check becomes a failure
                    // result delivered to the UI like an API error.
                    membershipPresenter.requireActive();
                    cancelResult = ApiClient.execute(ApiClient.request(4, membershipPresenter.apiClient, "cancelAlipaySubscription", membershipPresenter.accountId));
                } catch (Throwable th) {
                    cancelResult = Results.wrapFailure(th);
                }
                // Posts the outcome, success or failure, back to the activity's UI thread through
                // a ResultUiTask with selector 1.
                membershipPresenter.activity.runOnUiThread(new ResultUiTask(membershipPresenter, cancelResult, 1));
                break;
            case 28:
                AtlasHeader atlasHeader = (AtlasHeader) target;
                Rect rect = new Rect();
                // getHitRect gives the button's bounds in the header's coordinates, which is the
                // space TouchDelegate expects.
                atlasHeader.backButton.getHitRect(rect);
                rect.inset(0, 0);
                // Touches on the header that fall inside rect are forwarded to the back button.
                atlasHeader.setTouchDelegate(new TouchDelegate(rect, atlasHeader.backButton));
                break;
            default:
                ((WidgetSettingsScreen) target).render();
                break;
        }
    }
}
