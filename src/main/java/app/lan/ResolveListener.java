/*
 * Handles the result of resolving an NSD service for LanActivity. A failure only posts UiRunnable
 * kind 4. A success with both an "id" attribute and a host address without ':' posts ActionTask
 * kind 13 and submits a PeerSendTask. Every success then posts UiRunnable kind 5.
 */
package app.lan;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;

import app.main.ActionTask;
import app.text.Charsets;
import app.text.StringSplitter;
import app.util.Intrinsics;
import cn.elrotro.tie.presentation.lan.LanActivity;

import java.net.InetAddress;
import java.util.Map;

public final class ResolveListener implements NsdManager.ResolveListener {
    public final LanActivity activity;

    public ResolveListener(LanActivity lanActivity) {
        this.activity = lanActivity;
    }

    @Override // android.net.nsd.NsdManager.ResolveListener
    public final void onResolveFailed(NsdServiceInfo nsdServiceInfo, int errorCode) {
        Intrinsics.checkParam("s", nsdServiceInfo);
        // A failure posts UiRunnable kind 4 and nothing else, so no peer message is sent.
        this.activity.mainHandler.post(new UiRunnable(this.activity, 4));
    }

    @Override // android.net.nsd.NsdManager.ResolveListener
    public final void onServiceResolved(NsdServiceInfo nsdServiceInfo) {
        String peerId;
        LanActivity lanActivity = this.activity;
        Handler handler = lanActivity.mainHandler;
        Intrinsics.checkParam("s", nsdServiceInfo);
        Map<String, byte[]> attributes = nsdServiceInfo.getAttributes();
        // The peer id comes from the "id" TXT attribute, decoded as UTF-8; without it the service
        // is not passed on.
        byte[] idBytes = attributes.get("id");
        String hostAddress = null;
        if (idBytes != null) {
            peerId = new String(idBytes, Charsets.UTF8);
        } else {
            peerId = null;
        }
        InetAddress host = nsdServiceInfo.getHost();
        if (host != null) {
            hostAddress = host.getHostAddress();
        }
        // IPv6 addresses (containing ':') are skipped
        if (peerId != null && hostAddress != null && !StringSplitter.containsChar(hostAddress, ':')) {
            // ActionTask kind 13 is posted to the main handler before PeerSendTask is submitted,
            // and both need a peer id and an address.
            handler.post(new ActionTask(lanActivity, nsdServiceInfo, peerId, 13));
            lanActivity.submitTask(new PeerSendTask(lanActivity, peerId, attributes, hostAddress, nsdServiceInfo));
        }
        // Posted on every successful resolve, whether or not the service was passed on, and after
        // any ActionTask posted above, so the handler runs it later.
        handler.post(new UiRunnable(lanActivity, 5));
    }
}
