/*
 * Keeps a stack of feedback pages plus at most one service panel layered above them. Each is shown
 * through the container callback, and its screen name is reported to the navigator. openFeedback
 * pushes a FeedbackController for a known screen name, or opens the panel for the contact screen,
 * and sends some screens to login when the session is empty. dismissTop closes the panel first, or
 * else the last page, then re-shows what remains or calls onStackEmpty. After close, both methods
 * return false.
 */
package app.feedback;

import app.api.ApiClient2;
import app.bridera.ActivityActionHandler;
import app.config.AppConfig;
import app.main.ActionHandler;
import app.main.CallbackAdapter;
import app.main.CatalogTask;
import app.main.MainActivityTaskSupplier;
import app.main.ValueSaver;
import app.theme.ThemeTokens;

import android.view.View;

import cn.elrotro.tie.MainActivity;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class FeedbackController2 implements Closeable {
    /**
     * The open contact panel, or null. While it is set, it is closed before any page, and its view
     * is the one whose attachment dismissTop checks.
     */
    public ServicePanel pendingPanel;
    /**
     * Set only by close. Once it is true, openFeedback and dismissTop return false.
     */
    public boolean closed;
    public final MainActivity activity;
    public final ThemeTokens theme;
    public final ApiClient2 repository;
    public final CatalogTask session;
    public final AppConfig appConfig;
    public final Executor worker;
    public final ActionHandler container;
    public final MainActivityTaskSupplier onStackEmpty;
    public final ActionHandler loginRedirect;
    public final CallbackAdapter navigator;
    public final ValueSaver valueSaver;
    public final String initialSession;
    /**
     * FeedbackController entries in push order. dismissTop removes the last element.
     */
    public final ArrayList pages;

    public FeedbackController2(MainActivity activity, ThemeTokens theme, ApiClient2 repository, CatalogTask session, AppConfig appConfig, ExecutorService worker, ActionHandler container, MainActivityTaskSupplier onStackEmpty, ActionHandler loginRedirect, CallbackAdapter navigator, ValueSaver valueSaver) {
        P2.i_2.f("theme", theme);
        P2.i_2.f("worker", worker);
        this.activity = activity;
        this.theme = theme;
        this.repository = repository;
        this.session = session;
        this.appConfig = appConfig;
        this.worker = worker;
        this.container = container;
        this.onStackEmpty = onStackEmpty;
        this.loginRedirect = loginRedirect;
        this.navigator = navigator;
        this.valueSaver = valueSaver;
        // Session value read once at construction. Later checks call session again instead of
        // using this.
        this.initialSession = (String) session.call();
        this.pages = new ArrayList();
    }

    public final boolean dismissTop() {
        // There is nothing to do after close, or when neither the panel nor any page is present.
        if (this.closed || !hasPending()) {
            return false;
        }
        View view = this.pendingPanel;
        if (view == null) {
            FeedbackController peek = (FeedbackController) C2.o_2.u0(this.pages);
            if (peek != null) {
                view = peek.view;
            } else {
                view = null;
            }
        }
        // Refuses to dismiss when the view to close is missing or not attached to a window, and
        // returns false.
        if (view == null || !view.isAttachedToWindow()) {
            return false;
        }
        // The panel takes priority: it is closed and cleared, and the pages stay untouched.
        // Otherwise the last page is removed and closed.
        ServicePanel servicePanel = this.pendingPanel;
        if (servicePanel != null) {
            servicePanel.close();
            this.pendingPanel = null;
        } else {
            ((FeedbackController) this.pages.remove(this.pages.size() - 1)).close();
        }
        FeedbackController peek2 = (FeedbackController) C2.o_2.u0(this.pages);
        // A remaining page is shown again, its screen name is sent to the navigator, and it is
        // reloaded.
        if (peek2 != null) {
            this.container.invoke(peek2.view);
            this.navigator.invoke(peek2.mode.screenName);
            peek2.reloadPage();
            return true;
        }
        // With no page left, onStackEmpty is called. True is still returned because something was
        // dismissed.
        this.onStackEmpty.get();
        return true;
    }

    public final boolean hasPending() {
        if (this.pendingPanel == null && this.pages.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public final void close() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        ServicePanel servicePanel = this.pendingPanel;
        if (servicePanel != null) {
            servicePanel.close();
        }
        this.pendingPanel = null;
        ArrayList arrayList = this.pages;
        int size = arrayList.size();
        int index = 0;
        // Each page is closed before the list is cleared, so no page is left open or still
        // referenced.
        while (index < size) {
            Object page = arrayList.get(index);
            index++;
            ((FeedbackController) page).close();
        }
        arrayList.clear();
    }

    public final boolean openFeedback(String str, Integer num) {
        FeedbackMode feedbackMode;
        P2.i_2.f("name", str);
        if (this.closed) {
            return false;
        }
        // The contact screen is not a FeedbackMode and opens as a panel. Asking again while one is
        // open changes nothing but still returns true.
        if (str.equals("FeedbackContact")) {
            if (this.pendingPanel == null) {
                FeedbackController peek = (FeedbackController) C2.o_2.u0(this.pages);
                // A WALL or MINE page that gets covered has its coverCount raised.
                if (peek != null && ((feedbackMode = peek.mode) == FeedbackMode.WALL || feedbackMode == FeedbackMode.MINE)) {
                    peek.coverCount++;
                }
                // Mode 0 makes the panel's close action route back through dismissTop.
                ServicePanel servicePanel = new ServicePanel(this.activity, this.theme, this.appConfig, this.worker, new FeedbackCloseTask(this, 0));
                this.pendingPanel = servicePanel;
                this.container.invoke(servicePanel);
                this.navigator.invoke(str);
            }
            return true;
        }
        kotlin.enums.EnumEntries enumEntries = FeedbackMode.entries;
        enumEntries.getClass();
        java.util.Iterator itr = enumEntries.listIterator(0);
        Object found;
        // Linear search for the FeedbackMode whose screenName equals str. An unknown name leaves
        // found null, and the method returns false.
        do {
            if (!itr.hasNext()) {
                found = null;
                break;
            }
            found = itr.next();
        } while (!((FeedbackMode) found).screenName.equals(str));
        FeedbackMode feedbackMode2 = (FeedbackMode) found;
        if (feedbackMode2 == null) {
            return false;
        }
        // MINE and CREATE need a non-empty session. Without one, the name goes to loginRedirect
        // and true is returned with no page pushed. For example, a MINE request while session
        // returns "" leaves the pages and the panel as they were.
        if (C2.n_2.K(new FeedbackMode[]{FeedbackMode.MINE, FeedbackMode.CREATE}).contains(feedbackMode2)) {
            CharSequence charSequence = (CharSequence) this.session.call();
            if (charSequence == null || charSequence.length() == 0) {
                this.loginRedirect.invoke(str);
                return true;
            }
        }
        // Opening a page replaces any contact panel instead of stacking above it.
        ServicePanel openPanel = this.pendingPanel;
        if (openPanel != null) {
            openPanel.close();
            this.pendingPanel = null;
        }
        FeedbackController peek2 = (FeedbackController) C2.o_2.u0(this.pages);
        if (peek2 != null) {
            FeedbackMode feedbackMode3 = peek2.mode;
            if (feedbackMode3 == FeedbackMode.WALL || feedbackMode3 == FeedbackMode.MINE) {
                peek2.coverCount++;
            }
        }
        FeedbackController feedbackController = new FeedbackController(this.activity, feedbackMode2, num, this.theme, this.repository, this.session, this.worker, new FeedbackCloseTask(this, 1), new ActivityActionHandler(4, this), this.loginRedirect, this.valueSaver);
        CharSequence charSequence2 = (CharSequence) this.session.call();
        // The logged-in flag is read fresh from session, not from initialSession.
        feedbackController.view.setStateIsLoggedIn(charSequence2 != null && charSequence2.length() != 0);
        // Push, show, name and reload: the same order dismissTop uses when it re-shows a page.
        this.pages.add(feedbackController);
        this.container.invoke(feedbackController.view);
        this.navigator.invoke(str);
        feedbackController.reloadPage();
        return true;
    }
}
