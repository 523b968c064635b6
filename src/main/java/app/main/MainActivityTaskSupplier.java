/*
 * Wraps one of several MainActivity actions as a no-argument callback, chosen by kind and run
 * against the captured activity and session. Kind 0 returns whether reminders may be posted under
 * the stored sound setting. Kinds 2 and 3 post an ActivityResetTask to the UI thread, and kind 4
 * returns null. Kind 1 and the default both re-run updateSession with false, and the default first
 * closes and drops the feedback controller and then refreshes the UI.
 */
package app.main;

import app.feedback.FeedbackController2;
import app.function.Function0;
import kotlin.Unit;
import app.picker2.ActionInboxSync;
import app.picker2.ReminderSupport;

import cn.elrotro.tie.MainActivity;

public final class MainActivityTaskSupplier implements Function0 {
    /**
     * Selects the branch in invoke; any value outside 0 to 4 takes the default branch.
     */
    public final int kind;
    public final MainActivity activity;
    public final ActionInboxSync session;

    public MainActivityTaskSupplier(MainActivity activity, ActionInboxSync session,
                                    int kind) {
        this.kind = kind;
        this.activity = activity;
        this.session = session;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        ActionInboxSync session = this.session;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                int kt0 = MainActivity.DEFAULT_VALUE;
                // When soundEnabled is absent from the legacy prefs, optBoolean yields true, so an
                // unset preference counts as sound enabled.
                return ReminderSupport.canPostReminders(activity, session.legacyPrefs.read().optBoolean("soundEnabled", true));

            case 1:
                int kt1 = MainActivity.DEFAULT_VALUE;
                activity.updateSession(session, false);
                return unit;

            case 2:
                int kt2 = MainActivity.DEFAULT_VALUE;
                // runOnUiThread runs the task at once if called on the UI thread; otherwise it
                // queues it. Kinds 2 and 3 differ only in the reset kind passed.
                activity.runOnUiThread(new ActivityResetTask(activity, session, 0));
                return unit;

            case 3:
                int kt3 = MainActivity.DEFAULT_VALUE;
                activity.runOnUiThread(new ActivityResetTask(activity, session, 1));
                return unit;

            case 4:
                // The voice page sends no prompt of its own with a recording.
                return null;

            default:
                FeedbackController2 feedbackController5 = activity.feedbackController;
                if (feedbackController5 != null) {
                    feedbackController5.close();
                }
                // The field is cleared after close, so a later default run finds null and skips
                // the close.
                activity.feedbackController = null;
                activity.updateSession(session, false);
                activity.refreshUi();
                return unit;
        }
    }
}
