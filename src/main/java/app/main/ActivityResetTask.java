/*
 * Runs UI refreshes for MainActivity against a shared ActionInboxSync, with mode choosing the
 * work; both modes do nothing once the activity is finished. Mode 0 reacts to the stored account
 * id. It records the id, refreshes the screen, restores companions in the background and then
 * decides whether any open panel is tied to another account. If none is, it only re-shows home;
 * otherwise it closes and clears the account-bound panels and resets or restores the account flow.
 * Any other mode rebuilds the theme tokens from legacy preferences and re-shows home.
 */
package app.main;

import android.view.View;

import app.account2.AccountController;
import app.account2.SettingsPage;
import app.account3.AccountEditView;
import app.account3.UserCenterView;
import app.agreement.AgreementPanel;
import app.companion.CompanionCatalog;
import app.companion.CompanionRestoreTask;
import app.feedback.FeedbackController2;
import app.invite.InviteSession;
import app.login.BindAccountForm;
import app.login.ControllerStack;
import app.membership.MembershipPresenter;
import app.picker2.ActionInboxSync;
import app.theme.ThemeTokens;
import app.timetable.DraftMode;
import app.util.Intrinsics;
import app.voice.RecordingController;
import cn.elrotro.tie.MainActivity;

import java.util.Iterator;
import java.util.LinkedHashSet;

public final class ActivityResetTask implements Runnable {
    /**
     * 0 selects the account-change handling, and every other value selects the theme reload.
     */
    public final int mode;
    public final MainActivity activity;
    public final ActionInboxSync session;

    public ActivityResetTask(MainActivity mainActivity, ActionInboxSync actionInboxSync, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.session = actionInboxSync;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ActionInboxSync actionInboxSync = this.session;
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                if (!mainActivity.finished) {
                    String accountId = actionInboxSync.prefs.getAccountId();
                    String previousAccountId = mainActivity.lastAccountId;
                    // Logged out means a non-empty previous id followed by a null or empty current
                    // one; for example previous "a" and current null gives true, while previous
                    // null and current "a" gives false.
                    boolean loggedOut = previousAccountId != null && previousAccountId.length() != 0 && (accountId == null || accountId.length() == 0);
                    // Stored before the checks, so the next run compares against this id even when
                    // the reset is postponed further down.
                    mainActivity.lastAccountId = accountId;
                    MainActivity.showScreen$default(mainActivity, null, 7);
                    CompanionCatalog companionCatalog = CompanionCatalog.INSTANCE;
                    // Companion restoration is queued on the catalog's executor and runs
                    // independently of the reset decision below.
                    CompanionCatalog.executor.execute(new CompanionRestoreTask());
                    // Screens that still belong to another account force a full teardown below.
                    boolean reset = loggedOut;
                    // Each check runs only while no earlier one has asked for a reset, and a panel
                    // that does not exist never asks for one.
                    if (!reset) {
                        MembershipPresenter membershipPresenter = mainActivity.membershipPresenter;
                        reset = membershipPresenter != null && !Intrinsics.areEqual(membershipPresenter.accountId, accountId);
                    }
                    if (!reset) {
                        RecordingController recordingController = mainActivity.recordingController;
                        reset = recordingController != null && !Intrinsics.areEqual(recordingController.sessionId, accountId);
                    }
                    if (!reset) {
                        InviteSession inviteSession = mainActivity.inviteSession;
                        reset = inviteSession != null && !Intrinsics.areEqual(inviteSession.userId, accountId);
                    }
                    if (!reset) {
                        FeedbackController2 feedbackController2 = mainActivity.feedbackController;
                        // A feedback controller on another account forces a reset only when there
                        // is no login controller stack or the stack holds no controllers, so an
                        // active login flow keeps it open.
                        if (feedbackController2 != null && !Intrinsics.areEqual(feedbackController2.initialSession, accountId)) {
                            AccountController accountController = mainActivity.accountController;
                            ControllerStack controllerStack = accountController != null ? accountController.loginSession : null;
                            reset = controllerStack == null || controllerStack.controllers.isEmpty();
                        }
                    }
                    if (!reset) {
                        // With nothing to reset, home is re-shown only if its view is attached to
                        // a window; an uninitialized home view throws instead.
                        View view = mainActivity.home;
                        if (view == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("home");
                            throw null;
                        }
                        if (view.isAttachedToWindow()) {
                            mainActivity.showHome();
                        }
                        return;
                    }
                    // Teardown closes each of the six panels before nulling its field, so none of
                    // these fields is left pointing at a closed panel.
                    MembershipPresenter membershipPresenter2 = mainActivity.membershipPresenter;
                    if (membershipPresenter2 != null) {
                        membershipPresenter2.close();
                    }
                    mainActivity.membershipPresenter = null;
                    AgreementPanel agreementPanel2 = mainActivity.agreementPanel;
                    if (agreementPanel2 != null) {
                        agreementPanel2.close();
                    }
                    mainActivity.agreementPanel = null;
                    RecordingController recordingController2 = mainActivity.recordingController;
                    if (recordingController2 != null) {
                        recordingController2.close();
                    }
                    mainActivity.recordingController = null;
                    FeedbackController2 feedbackController22 = mainActivity.feedbackController;
                    if (feedbackController22 != null) {
                        feedbackController22.close();
                    }
                    mainActivity.feedbackController = null;
                    InviteSession inviteSession2 = mainActivity.inviteSession;
                    if (inviteSession2 != null) {
                        inviteSession2.close();
                    }
                    mainActivity.inviteSession = null;
                    SettingsPage settingsPage = mainActivity.settingsPage;
                    if (settingsPage != null) {
                        settingsPage.close();
                    }
                    mainActivity.settingsPage = null;
                    AccountController accountController2 = mainActivity.accountController;
                    if (accountController2 != null) {
                        // A closed account controller gets neither reset nor restore; only an open
                        // one is checked for work that must finish first.
                        if (!accountController2.closed) {
                            UserCenterView userCenterView = accountController2.userCenter;
                            if (userCenterView != null) {
                                // Work still in progress postpones the reset.
                                if (userCenterView.loggingOut) {
                                    // The panels above are already closed at this point; only the
                                    // account controller's own reset is deferred, by setting
                                    // resetPending.
                                    accountController2.resetPending = true;
                                    return;
                                }
                                BindAccountForm bindAccountForm = userCenterView.recoverPanel;
                                if (bindAccountForm != null && bindAccountForm.busy) {
                                    accountController2.resetPending = true;
                                    return;
                                }
                                LinkedHashSet linkedHashSet = userCenterView.pendingTasks;
                                if (linkedHashSet == null || !linkedHashSet.isEmpty()) {
                                    Iterator iterator = linkedHashSet.iterator();
                                    while (iterator.hasNext()) {
                                        // Any pending edit view whose draft is in deletion mode is
                                        // enough to defer the reset.
                                        if (((AccountEditView) iterator.next()).getDraft().mode == DraftMode.DELETION) {
                                            accountController2.resetPending = true;
                                            return;
                                        }
                                    }
                                }
                            }
                            accountController2.reset();
                            accountController2.host.openHome();
                        }
                    } else {
                        // Without an account controller, the session is restored from the shared
                        // ActionInboxSync instead.
                        mainActivity.restoreSession(actionInboxSync, true);
                    }
                }
                return;
            default:
                if (!mainActivity.finished) {
                    // The theme is rebuilt from legacy preferences on every run of this mode; home
                    // is then re-shown only if attached, and an uninitialized home view throws.
                    mainActivity.theme = new ThemeTokens(mainActivity, actionInboxSync.legacyPrefs.load());
                    View view2 = mainActivity.home;
                    if (view2 != null) {
                        if (view2.isAttachedToWindow()) {
                            mainActivity.showHome();
                            return;
                        }
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("home");
                    throw null;
                }
                return;
        }
    }
}
