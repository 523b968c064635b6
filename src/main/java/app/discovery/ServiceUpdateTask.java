/*
 * Applies a found or lost mDNS service to the owner on the handler thread, doing nothing if the
 * owner's generation has changed since the event was posted. Kind 0 records the name, queues the
 * service and asks resolveNext to continue. Any other kind removes the service and reports the
 * remaining endpoints sorted by name.
 */
package app.discovery;

import android.net.nsd.NsdServiceInfo;

import app.collect.CollectionsKt;
import app.util.Intrinsics;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Set;

public final class ServiceUpdateTask implements Runnable {
    public final int kind;
    public final int generation;
    public final NsdServiceInfo info;
    public final ServiceDiscovery owner;

    public ServiceUpdateTask(int generation , ServiceDiscovery serviceDiscovery, NsdServiceInfo nsdServiceInfo, int kind) {
        this.kind = kind;
        this.generation = generation;
        this.owner = serviceDiscovery;
        this.info = nsdServiceInfo;
    }

    public final void run() {
        ServiceDiscovery serviceDiscovery = this.owner;
        NsdServiceInfo nsdServiceInfo = this.info;
        int kind = this.kind;
        int generation = this.generation;
        switch (kind) {
            case 0:
                if (generation == serviceDiscovery.generation) {
                    Set set = serviceDiscovery.serviceNames;
                    String serviceName = nsdServiceInfo.getServiceName();
                    Intrinsics.checkNotNullExpressionValue("getServiceName(...)", serviceName);
                    set.add(serviceName);
                    // Services are queued at the tail, so they are resolved in the order found.
                    // resolveNext does nothing while a resolve is outstanding.
                    serviceDiscovery.pendingQueue.addLast(nsdServiceInfo);
                    serviceDiscovery.resolveNext(generation);
                    return;
                }
                return;
            default:
                LinkedHashMap linkedHashMap = serviceDiscovery.endpoints;
                if (generation == serviceDiscovery.generation) {
                    serviceDiscovery.serviceNames.remove(nsdServiceInfo.getServiceName());
                    // The endpoints entry is removed by service name. The report then carries the
                    // remaining endpoints, sorted by name, with a null error message.
                    linkedHashMap.remove(nsdServiceInfo.getServiceName());
                    RemoteDeviceCallback actionHost = serviceDiscovery.callback;
                    Collection values = linkedHashMap.values();
                    Intrinsics.checkNotNullExpressionValue("<get-values>(...)", values);
                    actionHost.invoke(CollectionsKt.sortedWith(values, new EndpointNameComparator(1)), null);
                    return;
                }
                return;
        }
    }
}
