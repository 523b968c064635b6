/*
 * Sends one peer command chosen by kind, with the stored string as its argument. Kind 0 only
 * schedules kind 1 through runAsync. Kind 1 rejects the peer with that id, kind 2 connects using
 * the string as an invitation, and any other kind removes the peer.
 */
package app.lan;

import cn.elrotro.tie.presentation.lan.LanActivity;

import app.core.Pair;
import kotlin.Unit;
import app.function.Clock;

public final class PeerActionTask implements Clock {
    public final int kind;

    public final LanActivity activity;

    public final String value;

    public PeerActionTask(LanActivity lanActivity, String str, int i) {
        this.kind = i;
        this.activity = lanActivity;
        this.value = str;
    }

    @Override // app.function.Clock
    public final Object c() {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        String str = this.value;
        LanActivity lanActivity = this.activity;
        switch (i) {
            case 0:
                int initMarker = LanActivity.INIT_MARKER;
                lanActivity.runAsync(new PeerActionTask(lanActivity, str, 1));
                return unit;
            case 1:
                lanActivity.request(LanActivity.command(new Pair("op", "reject"), new Pair("id", str)));
                lanActivity.refresh();
                return unit;
            case 2:
                int initMarker2 = LanActivity.INIT_MARKER;
                Pair[] pairs = {new Pair("op", "connect"), new Pair("invitation", str)};
                lanActivity.getClass();
                lanActivity.request(LanActivity.command(pairs));
                // After connect returns, UiRunnable kind 2 is posted to set the ready-to-receive
                // status text, then the view refreshes; a request that throws skips both.
                lanActivity.handler.post(new UiRunnable(lanActivity, 2));
                lanActivity.refresh();
                return unit;
            default:
                // Unlike the other branches, removal does not call refresh afterwards.
                lanActivity.request(LanActivity.command(new Pair("op", "removePeer"), new Pair("id", str)));
                return unit;
        }
    }
}
