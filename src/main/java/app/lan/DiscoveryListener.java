/*
 * Receives NsdManager discovery callbacks for LanActivity. Found and lost services are not handled
 * here: each is wrapped in a DiscoveryEventTask, kind 0 for found and kind 1 for lost, and posted
 * to the activity's mainHandler. A failed discovery start writes a message to the status view, and
 * the other callbacks only check their argument.
 */
package app.lan;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.widget.TextView;

import app.util.Intrinsics;
import cn.elrotro.tie.presentation.lan.LanActivity;

public final class DiscoveryListener implements NsdManager.DiscoveryListener {
    public final LanActivity activity;

    public DiscoveryListener(LanActivity lanActivity) {
        this.activity = lanActivity;
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onDiscoveryStarted(String serviceType) {
        // The start, stop and stop-failure callbacks only pass the service type to
        // Intrinsics.checkParam.
        Intrinsics.checkParam("t", serviceType);
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onDiscoveryStopped(String serviceType) {
        Intrinsics.checkParam("t", serviceType);
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onServiceFound(NsdServiceInfo nsdServiceInfo) {
        Intrinsics.checkParam("s", nsdServiceInfo);
        LanActivity lanActivity = this.activity;
        // Posting moves the change to discoveredServices onto the thread behind mainHandler
        // instead of running it in this callback's thread.
        lanActivity.mainHandler.post(new DiscoveryEventTask(lanActivity, nsdServiceInfo, 0));
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onServiceLost(NsdServiceInfo nsdServiceInfo) {
        Intrinsics.checkParam("s", nsdServiceInfo);
        LanActivity lanActivity = this.activity;
        lanActivity.mainHandler.post(new DiscoveryEventTask(lanActivity, nsdServiceInfo, 1));
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
        Intrinsics.checkParam("t", serviceType);
        TextView textView = this.activity.statusView;
        // statusView may not be set yet; that case goes to Intrinsics.throwUninitialized with
        // "status" instead of reaching setText.
        if (textView == null) {
            Intrinsics.throwUninitialized("status");
            throw null;
        }
        // The message says device search failed and asks the user to make sure both devices are on
        // the same Wi-Fi; errorCode is not shown.
        textView.setText("设备搜索失败，请确认连接同一 Wi-Fi");
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
        Intrinsics.checkParam("t", serviceType);
    }
}
