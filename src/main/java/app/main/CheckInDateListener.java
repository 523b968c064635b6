package app.main;

import app.core.Pair2;
import app.core.Result;
import app.picker2.ActionInboxSync;
import app.timetable.WeekCard;
import app.timetable.WeekCursor;

import android.app.Activity;
import android.widget.Toast;

import cn.elrotro.tie.MainActivity;

/**
 * The looked-up occurrence of a reminder (ActionTask 0) back on the main thread: home moves to
 * its week and its detail opens; a failed lookup or a gone occurrence is toasted.
 */
public final class CheckInDateListener implements Runnable {
    public final MainActivity activity;
    public final Object request;
    public final Object result;
    public final ActionInboxSync services;
    public final int kind;

    public CheckInDateListener(Activity activity, Object request, Object result, ActionInboxSync services, int kind) {
        this.activity = (MainActivity) activity;
        this.request = request;
        this.result = result;
        this.services = services;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.finished) return;
        Throwable error = Result.exceptionOrNull(result);
        if (error != null) {
            MainActivity.showError(activity, error);
            return;
        }
        Pair2 found = (Pair2) result;
        activity.week = (WeekCursor) found.first;
        activity.refreshWeek();
        if (found.second == null) {
            Toast.makeText(activity, "事项不存在或已删除", Toast.LENGTH_SHORT).show();
        } else {
            new ActionHandler(activity, 8).invoke((WeekCard) found.second);
        }
    }
}
