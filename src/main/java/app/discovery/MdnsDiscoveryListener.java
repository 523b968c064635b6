/*
 * Receives NsdManager discovery callbacks for one discovery run and moves each onto the owner's
 * main-looper handler as a task stamped with the generation captured at creation. A start event
 * reports the endpoints known so far, and a start failure reports them with an error. Found and
 * lost services go to ServiceUpdateTask, while both stop events only check their argument. The
 * stamp lets those tasks ignore events from a run that stopDiscovery has since replaced.
 */
package app.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import app.util.Intrinsics;

public final class MdnsDiscoveryListener implements NsdManager.DiscoveryListener {
    public final int generation;
    public final ServiceDiscovery owner;

    public MdnsDiscoveryListener(ServiceDiscovery serviceDiscovery, int i) {
        this.owner = serviceDiscovery;
        this.generation = i;
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onDiscoveryStarted(String type) {
        Intrinsics.checkNotNullParameter("type", type);
        ServiceDiscovery serviceDiscovery = this.owner;
        serviceDiscovery.handler.post(new VncProbeTask(this.generation, serviceDiscovery, 1));
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onDiscoveryStopped(String type) {
        Intrinsics.checkNotNullParameter("type", type);
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onServiceFound(NsdServiceInfo nsdServiceInfo) {
        Intrinsics.checkNotNullParameter("info", nsdServiceInfo);
        ServiceDiscovery serviceDiscovery = this.owner;
        // ServiceUpdateTask kind 0 records the service and queues it for resolving; onServiceLost
        // uses kind 1 to remove it instead.
        serviceDiscovery.handler.post(new ServiceUpdateTask(this.generation, serviceDiscovery, nsdServiceInfo, 0));
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onServiceLost(NsdServiceInfo nsdServiceInfo) {
        Intrinsics.checkNotNullParameter("info", nsdServiceInfo);
        ServiceDiscovery serviceDiscovery = this.owner;
        serviceDiscovery.handler.post(new ServiceUpdateTask(this.generation, serviceDiscovery, nsdServiceInfo, 1));
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onStartDiscoveryFailed(String type, int i) {
        Intrinsics.checkNotNullParameter("type", type);
        ServiceDiscovery serviceDiscovery = this.owner;
        // Kind 2 hands the endpoint list to the callback together with an error message.
        serviceDiscovery.handler.post(new VncProbeTask(this.generation, serviceDiscovery, 2));
    }

    @Override // android.net.nsd.NsdManager.DiscoveryListener
    public final void onStopDiscoveryFailed(String type, int i) {
        Intrinsics.checkNotNullParameter("type", type);
    }
}
