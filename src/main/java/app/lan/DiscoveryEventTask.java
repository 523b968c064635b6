/*
 * Applies one NSD discovery event to LanActivity when run; DiscoveryListener posts it onto the
 * activity's mainHandler. Kind 0 adds the found service to discoveredServices and refreshes the
 * list, and any other kind handles a lost service through pendingResolves.
 */
package app.lan;

import android.net.nsd.NsdServiceInfo;

import cn.elrotro.tie.presentation.lan.LanActivity;

public final class DiscoveryEventTask implements Runnable {
    public final int kind;
    public final LanActivity activity;
    public final NsdServiceInfo serviceInfo;

    public DiscoveryEventTask(LanActivity lanActivity, NsdServiceInfo nsdServiceInfo, int kind) {
        this.kind = kind;
        this.activity = lanActivity;
        this.serviceInfo = nsdServiceInfo;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            // service found
            case 0:
                this.activity.discoveredServices.add(this.serviceInfo);
                LanActivity.refreshList(this.activity);
                break;
            // service lost
            default:
                LanActivity lanActivity = this.activity;
                // Removes the entry by service name, so a lost service's pending entry is dropped
                // once; a non-null peer id leads to a PeerActionTask of kind 3 passed to
                // submitTask.
                String peerId = (String) lanActivity.pendingResolves.remove(this.serviceInfo.getServiceName());
                if (peerId != null) {
                    lanActivity.submitTask(new PeerActionTask(lanActivity, peerId, 3));
                    break;
                }
                break;
        }
    }
}
