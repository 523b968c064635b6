/*
 * Packs many unrelated zero-argument actions behind one Clock type: kind picks the branch, and
 * target holds the single object that branch works on, cast to the type it expects. Branches
 * either return a computed value or perform a side effect and return Unit. Several only post work
 * to a view or activity, so it runs later on the UI thread. Checked exceptions from any branch
 * leave compute unwrapped through sneakyThrow.
 */
package app.main;

import android.content.Context;
import android.widget.LinearLayout;

import app.account.ConsentStore;
import app.account.SessionManager;
import app.account.SyncService;
import app.account2.DialogNavigator;
import app.agreement.AgreementWebView;
import app.api.ApiClient;
import app.dispatch.DispatchRunnable;
import app.feedback.ServicePanel;
import app.feedback.UrlUpdateTask;
import app.function.Clock;
import app.knots.KnotListPresenter;
import app.login.AuthView;
import app.login.BindAccountForm;
import app.picker2.MediaPicker;
import app.picker2.SettingsReader;
import app.picker2.VoiceRecorder;
import app.sync.TimetableRepository;
import app.sync.NativeSettingsStore;
import app.sync.SyncChangeBuilder;
import app.util.Intrinsics;
import app.webview.MemoryAtlasView;
import app.webview.PageTask;
import app.widget.WidgetSettingsScreen;
import cn.elrotro.tie.MainActivity;
import cn.elrotro.tie.MainApplication;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;
import kotlin.Unit;
import org.json.JSONObject;
import app.attachment.AttachmentStore;
import app.imagecrop.CropDialog;
import app.imagecrop.MediaPickerView;

public final class ThunkSupplier implements Clock {
    /**
     * Codes 0 to 20 each have their own branch, and every other value falls to the widget-settings
     * branch; a target of the wrong type fails with ClassCastException.
     */
    public final int kind;
    public final Object target;

    public ThunkSupplier(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // app.function.Clock
    public final Object compute() {
        try {
            switch (this.kind) {
                case 0:
                    String str = (String) this.target;
                    int flag = MainActivity.DEFAULT_FLAG;
                    return str;
                case 1:
                    StringBuilder sb = (StringBuilder) this.target;
                    String text;
                    // Copying under the builder's monitor gives a consistent snapshot if other
                    // code appends while holding the same lock.
                    synchronized (sb) {
                        text = sb.toString();
                    }
                    Intrinsics.checkNotNullExpressionValue("synchronized(...)", text);
                    return text;
                case 2:
                    Clock clock = (Clock) this.target;
                    // A null nested Clock is skipped, and its own result is discarded.
                    if (clock != null) {
                        clock.compute();
                    }
                    return Unit.INSTANCE;
                case 3:
                    TimetableRepository databaseHandler = (TimetableRepository) this.target;
                    // A new SyncChangeBuilder is built on every call, reusing the repository's
                    // clock.
                    return new SyncChangeBuilder(databaseHandler, (app.function.Clock) databaseHandler.clock);
                case 4:
                    SessionManager sessionManager = (SessionManager) this.target;
                    String token = sessionManager.tokenStore.getToken();
                    boolean unchanged;
                    // Compare and store happen together under the lock, but offerToken runs
                    // outside it. For example, with "x" stored, a new token "y" is stored and
                    // offered once, and a second call with "y" offers nothing.
                    synchronized (sessionManager.lock) {
                        unchanged = Intrinsics.areEqual(token, sessionManager.initialToken);
                        sessionManager.initialToken = token;
                    }
                    if (!unchanged) {
                        sessionManager.offerToken(token);
                    }
                    return Unit.INSTANCE;
                case 5:
                    ((MediaPicker) this.target).activity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 7642);
                    return Unit.INSTANCE;
                case 6:
                    return new ConsentStore((NativeSettingsStore) this.target).isAccepted();
                case 7:
                    ApiClient apiClient = (ApiClient) this.target;
                    // Any response that is not a JSONObject, including null, becomes a null
                    // result.
                    Object request = ApiClient.request(apiClient, "/api/v2/data/placeCatalog", "GET", null, apiClient.session.getToken());
                    JSONObject placeCatalog = null;
                    if (request instanceof JSONObject) {
                        placeCatalog = (JSONObject) request;
                    }
                    return placeCatalog;
                case 8:
                    return ((SyncService) this.target).startSyncAsync();
                case 9:
                    Context applicationContext = ((MainApplication) this.target).getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue("getApplicationContext(...)", applicationContext);
                    return new AttachmentStore(applicationContext);
                case 10:
                    Clock clock2 = ((AuthView) this.target).onHelp;
                    if (clock2 != null) {
                        clock2.compute();
                    }
                    return Unit.INSTANCE;
                case 11:
                    ((MediaPickerView) this.target).stopRecording();
                    return Unit.INSTANCE;
                case 12:
                    ((CropDialog) this.target).refreshRatioSelection();
                    return Unit.INSTANCE;
                case 13:
                    ((ServicePanel) this.target).post(new UrlUpdateTask((ServicePanel) this.target, 0));
                    return Unit.INSTANCE;
                case 14:
                    LinearLayout linearLayout = (LinearLayout) this.target;
                    int ledgerValue = LedgerActivity.DEFAULT_VALUE;
                    // Toggles between VISIBLE (0) and GONE (8); any other state, such as
                    // INVISIBLE, also becomes VISIBLE.
                    linearLayout.setVisibility(linearLayout.getVisibility() == 0 ? 8 : 0);
                    return Unit.INSTANCE;
                case 15:
                    ((AgreementWebView) this.target).post(new DispatchRunnable(19, (AgreementWebView) this.target));
                    return Unit.INSTANCE;
                case 16:
                    KnotListPresenter knotListPresenter = (KnotListPresenter) this.target;
                    MultiActionCallback multiActionCallback = knotListPresenter.loader;
                    // The loader receives a request object whose type field is the presenter
                    // mode's type name.
                    JSONObject put = new JSONObject().put("type", knotListPresenter.mode.typeName);
                    Intrinsics.checkNotNullExpressionValue("put(...)", put);
                    multiActionCallback.accept(put);
                    return Unit.INSTANCE;
                case 17:
                    ((DialogNavigator) this.target).dismissActiveDialog();
                    return Unit.INSTANCE;
                case 18:
                    return new VoiceRecorder(((HomeNavigator) this.target).activity);
                case 19:
                    // True means the bind form is idle, and false means it is busy.
                    return Boolean.valueOf(!((BindAccountForm) this.target).busy);
                case 20:
                    ((MemoryAtlasView) this.target).post(new PageTask((MemoryAtlasView) this.target, 1));
                    return Unit.INSTANCE;
                default:
                    ((WidgetSettingsScreen) this.target).activity.runOnUiThread(new DispatchRunnable(29, (WidgetSettingsScreen) this.target));
                    return Unit.INSTANCE;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is rethrown as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
