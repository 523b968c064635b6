/*
 * Toggles one transfer between paused and running in two stages. The constructor's argument order
 * picks the stage. (activity, state, id) builds kind 0, which only schedules a kind 1 copy through
 * runAsync. (state, activity, id) builds kind 1, which sends the command and refreshes.
 */
package app.lan;

import cn.elrotro.tie.presentation.lan.LanActivity;

import app.core.Pair;
import kotlin.Unit;
import app.function.Clock;

public final class PauseResumeTask implements Clock {
    public final int kind;

    public final LanActivity activity;

    public final String state;

    public final String peerId;

    public PauseResumeTask(LanActivity lanActivity, String str, String str2) {
        this.kind = 0;
        this.activity = lanActivity;
        this.state = str;
        this.peerId = str2;
    }

    @Override // app.function.Clock
    public final Object c() {
        switch (this.kind) {
            case 0:
                int initMarker = LanActivity.INIT_MARKER;
                LanActivity lanActivity = this.activity;
                lanActivity.runAsync(new PauseResumeTask(this.state, lanActivity, this.peerId));
                break;
            default:
                LanActivity lanActivity2 = this.activity;
                int initMarker2 = LanActivity.INIT_MARKER;
                // A state of exactly "paused" makes ensureRunning run first and sends op "resume".
                // Any other state, such as "receiving", sends "pause".
                if (this.state.equals("paused")) {
                    lanActivity2.ensureRunning();
                }
                lanActivity2.request(LanActivity.command(new Pair("op", this.state.equals("paused") ? "resume" : "pause"), new Pair("id", this.peerId)));
                lanActivity2.refresh();
                break;
        }
        return Unit.INSTANCE;
    }

    public PauseResumeTask(String str, LanActivity lanActivity, String str2) {
        this.kind = 1;
        this.state = str;
        this.activity = lanActivity;
        this.peerId = str2;
    }
}
