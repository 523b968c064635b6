/*
 * Cancels one transfer in two stages that share this class. A kind 0 instance, when invoked, only
 * schedules a kind 1 copy of itself through runAsync. Any other kind sends the cancel command,
 * drops the transfer's JSON from the activity and refreshes.
 */
package app.lan;

import cn.elrotro.tie.presentation.lan.LanActivity;

import app.core.Pair;
import kotlin.Unit;
import app.function.Clock;

import org.json.JSONObject;

public final class CancelTask implements Clock {
    public final int kind;

    public final LanActivity activity;

    public final String peerId;

    public final JSONObject info;

    public CancelTask(LanActivity lanActivity, String str, JSONObject jSONObject, int i) {
        this.kind = i;
        this.activity = lanActivity;
        this.peerId = str;
        this.info = jSONObject;
    }

    @Override // app.function.Clock
    public final Object c() {
        switch (this.kind) {
            case 0:
                int initMarker = LanActivity.INIT_MARKER;
                LanActivity lanActivity = this.activity;
                lanActivity.runAsync(new CancelTask(lanActivity, this.peerId, this.info, 1));
                return Unit.INSTANCE;
            default:
                LanActivity lanActivity2 = this.activity;
                // The command carries op "cancel" with the stored peerId as its "id". The local
                // entry is removed only after request returns, so a request that throws leaves it
                // in place.
                lanActivity2.request(LanActivity.command(new Pair("op", "cancel"), new Pair("id", this.peerId)));
                lanActivity2.removeTransfer(this.info);
                lanActivity2.refresh();
                return Unit.INSTANCE;
        }
    }
}
