/*
 * Switches the main activity's visible content between home, the memory atlas page, an open
 * dialog's record panel and any view handed in. goBack tries a present memory atlas first, then an
 * open dialog with an active presenter, and otherwise falls back to home. Moves forward through
 * the dialog branch or showView raise the activity's navigationDepth before the content is
 * swapped.
 */
package app.main;

import android.view.View;

import app.account2.DialogNavigator;
import app.knots.KnotListPresenter;
import app.knots.RecordPanel;
import app.picker.PickerUtils;
import app.picker2.ActionInboxSync;
import app.theme.ThemeTokens;
import app.webview.MemoryAtlasView;

import cn.elrotro.tie.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class HomeNavigator {
    public final MainActivity activity;
    public final ActionInboxSync state;

    public HomeNavigator(MainActivity activity, ActionInboxSync state) {
        this.activity = activity;
        this.state = state;
    }

    /**
     * The page theme (the city picker takes it under this name). Throws if the activity has none yet.
     */
    public ThemeTokens getPlayer() {
        // checkNotNull throws when theme is still null, so callers must wait until the activity
        // has set its theme.
        ThemeTokens player = this.activity.theme;
        Intrinsics.checkNotNull(player);
        return player;
    }

    public void openHome() {
        this.activity.showHome(this.state, true);
    }

    public void goBack() {
        final MainActivity mainActivity = this.activity;
        final MemoryAtlasView memoryAtlasView = mainActivity.memoryAtlas;
        final ActionInboxSync actionInboxSync = this.state;
        // When an atlas exists it is shown even if closed. It is only re-enabled for messages,
        // rethemed and reloaded when it is not closed, and its "MemoryAtlas" entry leaves
        // pushRegistry in both cases.
        if (memoryAtlasView != null) {
            mainActivity.showContent((View)memoryAtlasView);
            final boolean bl = memoryAtlasView.closed;
            if (!bl) {
                memoryAtlasView.acceptingMessages = true;
                memoryAtlasView.refreshTheme();
                memoryAtlasView.reload();
            }
            actionInboxSync.pushRegistry.remove("MemoryAtlas");
            return;
        }
        final DialogNavigator dialogNavigator = mainActivity.dialogNavigator;
        if (dialogNavigator != null) {
            final KnotListPresenter knotListPresenter = dialogNavigator.activeDialog;
            if (knotListPresenter != null) {
                // A closed navigator, or one with no active dialog, falls through to the showHome
                // call at the end.
                boolean bl = dialogNavigator.closed;
                if (!bl) {
                    final ActivityContext activityContext = dialogNavigator.holder;
                    final RecordPanel recordPanel = knotListPresenter.view;
                    final MainActivity mainActivity2 = activityContext.activity;
                    // The depth goes up before the panel is shown, the same order as showView.
                    ++mainActivity2.navigationDepth;
                    // Detaching first means the panel has no parent when showContent receives it,
                    // even if it was shown somewhere before.
                    MainActivity.detachFromParent((View)recordPanel);
                    mainActivity2.showContent((View)recordPanel);
                    knotListPresenter.start();
                    // The pending selected id is delivered only after the panel is visible and its
                    // presenter has started.
                    final String string = dialogNavigator.selectedId;
                    if (string != null) {
                        try {
                            dialogNavigator.resultHandler.handle(string);
                        } catch (Throwable throwable) {
                            // a failing handler must not break navigation
                            PickerUtils.wrapFailure(throwable);
                        }
                    }
                    return;
                }
            }
        }
        mainActivity.showHome(actionInboxSync, false);
    }

    /**
     * Pushes any view as the new content: the depth goes up by one, the view is detached from its
     * parent, then shown.
     */
    public void showView(View view) {
        final MainActivity mainActivity = this.activity;
        ++mainActivity.navigationDepth;
        MainActivity.detachFromParent(view);
        mainActivity.showContent(view);
    }
}
