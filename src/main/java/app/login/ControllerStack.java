/*
 * Keeps the stack of login and register screens shown in the main activity, each as an
 * AccountEntry holding its LoginController. openController either returns to the newest entry of
 * the wanted mode, closing everything above it, or builds a new controller and pushes it.
 * popController closes the top entry and shows the one below. When the stack empties, it hands
 * back to settings, pending feedback or home navigation instead. showController puts an entry's
 * view on screen and logs a screen_view event.
 */
package app.login;

import app.account.AuthSession;
import app.account2.AccountController;
import app.account2.SettingsPage;
import app.cache.DiskCache;
import app.api.ApiClient;
import app.collect.CollectionsKt;
import app.collect.IndexUtils;
import app.feedback.FeedbackController;
import app.feedback.FeedbackController2;
import app.feedback.ServicePanel;
import app.main.ActionHandler;
import app.main.CallbackAdapter;
import app.main.DeferredAction;
import app.main.HomeNavigator;
import app.main.ValueSaver;
import app.picker.PickerUtils;
import app.theme.ThemeTokens;
import app.util.Intrinsics;
import cn.elrotro.tie.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public final class ControllerStack implements AutoCloseable {
    public final DiskCache store;
    public final AuthSession accounts;
    public final ApiClient api;
    public final Executor worker;
    public final ValueSaver analytics;
    /**
     * AccountEntry objects, newest last; the last one is the screen currently shown.
     */
    public final ArrayList controllers;

    public ControllerStack(DiskCache diskCache, AuthSession authSession, ApiClient apiClient, Executor executor, ValueSaver valueSaver) {
        Intrinsics.checkNotNullParameter("accounts", authSession);
        Intrinsics.checkNotNullParameter("worker", executor);
        this.store = diskCache;
        this.accounts = authSession;
        this.api = apiClient;
        this.worker = executor;
        this.analytics = valueSaver;
        this.controllers = new ArrayList();
    }

    /**
     * Returns false only when there is nothing to pop, and true whatever screen follows.
     */
    public final boolean popController() {
        ArrayList arrayList = this.controllers;
        if (arrayList.isEmpty()) {
            return false;
        }
        ((AccountEntry) arrayList.remove(IndexUtils.lastIndex(arrayList))).getController().close();
        if (!arrayList.isEmpty()) {
            showController((AccountEntry) CollectionsKt.last(arrayList));
            return true;
        }
        // Stack now empty: the account controller is reset. Then the settings page is used if it
        // exists, otherwise pending feedback, otherwise home navigation state.
        AccountController accountController = (AccountController) this.store.accountController;
        accountController.reset();
        HomeNavigator homeNavigator = accountController.host;
        MainActivity mainActivity = homeNavigator.activity;
        SettingsPage settingsPage = mainActivity.settingsPage;
        if (settingsPage != null) {
            settingsPage.openSettings();
            mainActivity.showHome();
            return true;
        }
        FeedbackController2 feedbackController2 = mainActivity.feedbackController;
        if (feedbackController2 != null && feedbackController2.hasPending()) {
            FeedbackController2 feedbackController22 = mainActivity.feedbackController;
            if (feedbackController22 != null) {
                CallbackAdapter callbackAdapter = feedbackController22.navigator;
                ActionHandler actionHandler = feedbackController22.container;
                // A pending service panel is restored first. Otherwise the newest feedback page is
                // shown, its mode key sent to the navigator, and the page reloaded. A closed
                // feedback controller changes nothing, but true is still returned.
                if (!feedbackController22.closed) {
                    ServicePanel servicePanel = feedbackController22.pendingPanel;
                    if (servicePanel != null) {
                        actionHandler.invoke(servicePanel);
                        callbackAdapter.invoke("FeedbackContact");
                    } else {
                        FeedbackController feedbackController = (FeedbackController) CollectionsKt.lastOrNull(feedbackController22.pages);
                        if (feedbackController != null) {
                            actionHandler.invoke(feedbackController.view);
                            callbackAdapter.invoke(feedbackController.mode.key);
                            feedbackController.reloadPage();
                        }
                    }
                }
            }
            return true;
        }
        mainActivity.navigate(homeNavigator.state, true);
        return true;
    }

    /**
     * Searches from the top for the newest entry whose register flag equals z.
     */
    public final void openController(JSONObject jSONObject, boolean z) throws JSONException {
        ArrayList arrayList = this.controllers;
        ListIterator it = arrayList.listIterator(arrayList.size());
        int i = -1;
        while (true) {
            if (!it.hasPrevious()) {
                break;
            }
            if (((AccountEntry) it.previous()).register == z) {
                // After previous(), nextIndex() is the index of the element just returned.
                // Example: entries [login, register, login] with z true stops at register, so i is
                // 1.
                i = it.nextIndex();
                break;
            }
        }
        if (i >= 0) {
            // Continuing the example, the login at index 2 is closed and removed, and register is
            // shown again; no new controller is created in this case.
            while (arrayList.size() > i + 1) {
                ((AccountEntry) arrayList.remove(IndexUtils.lastIndex(arrayList))).getController().close();
            }
            showController((AccountEntry) CollectionsKt.last(arrayList));
            return;
        }
        // The entry holds a new JSONObject parsed from the caller's text, so later edits to the
        // caller's object do not reach it.
        AccountEntry accountEntry = new AccountEntry(new JSONObject(jSONObject.toString()), z);
        MainActivity mainActivity = ((AccountController) this.store.accountController).host.activity;
        ThemeTokens themeTokens = mainActivity.theme;
        Intrinsics.checkNotNull(themeTokens);
        String optString = jSONObject.optString("inviteCode");
        // inviteCode is passed only when the key exists and is not JSON null; otherwise null is
        // used rather than optString's fallback.
        String str = (!jSONObject.has("inviteCode") || jSONObject.isNull("inviteCode")) ? null : optString;
        BackAction backAction = new BackAction(this);
        // The back callback pops this stack, and AccountAction reopens the opposite mode with this
        // entry's invite data.
        AccountAction accountAction = new AccountAction(this, z, accountEntry);
        DeferredAction deferredAction = new DeferredAction(this, 8, accountEntry);
        // The controller is set before the entry is pushed, so showController can read it through
        // getController.
        accountEntry.controller = new LoginController(mainActivity, themeTokens, this.accounts, this.api, this.worker, z, str, backAction, accountAction, deferredAction, this.analytics);
        arrayList.add(accountEntry);
        showController(accountEntry);
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        // Every controller is closed before the list is cleared.
        Iterator it = this.controllers.iterator();
        while (it.hasNext()) {
            ((AccountEntry) it.next()).getController().close();
        }
        this.controllers.clear();
    }

    public final void showController(AccountEntry accountEntry) {
        AuthView authView = accountEntry.getController().loginView;
        Intrinsics.checkNotNullParameter("view", authView);
        MainActivity mainActivity = ((AccountController) this.store.accountController).host.activity;
        mainActivity.transitionCount++;
        MainActivity.prepareView(authView);
        mainActivity.showScreen(authView);
        // An analytics failure is caught and handed to PickerUtils.wrapFailure with the result
        // dropped, so the screen stays shown. The screen name is Register or Login, following the
        // entry's flag.
        try {
            this.analytics.invoke("screen_view", new JSONObject().put("screen_name", accountEntry.register ? "Register" : "Login").put("module_name", "account"));
        } catch (Throwable th) {
            PickerUtils.wrapFailure(th);
        }
    }
}
