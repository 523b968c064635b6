/*
 * Receives the result of resolving one queued service and posts it back to the owner's handler as
 * a ScheduledRunnable stamped with the generation of the run that began the resolve. A usable
 * result becomes a MacEndpoint. A failed or unusable resolve posts null in its place, so both
 * outcomes continue the same way.
 */
package app.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import app.main.ScheduledRunnable;
import app.picker.PickerUtils;
import app.util.Intrinsics;

import java.net.InetAddress;

public final class ServiceResolveListener implements NsdManager.ResolveListener {
    public final int generation;
    public final ServiceDiscovery owner;

    public ServiceResolveListener(ServiceDiscovery serviceDiscovery, int i) {
        this.owner = serviceDiscovery;
        this.generation = i;
    }

    @Override // android.net.nsd.NsdManager.ResolveListener
    public final void onResolveFailed(NsdServiceInfo nsdServiceInfo, int i) {
        Intrinsics.checkNotNullParameter("service", nsdServiceInfo);
        ServiceDiscovery serviceDiscovery = this.owner;
        serviceDiscovery.handler.post(new ScheduledRunnable(this.generation, serviceDiscovery, (Object) null, 25));
    }

    @Override // android.net.nsd.NsdManager.ResolveListener
    public final void onServiceResolved(NsdServiceInfo nsdServiceInfo) {
        MacEndpoint macEndpoint;
        String inetAddress;
        Intrinsics.checkNotNullParameter("service", nsdServiceInfo);
        InetAddress host = nsdServiceInfo.getHost();
        // The result becomes null when the host or its address text is missing, or when the port
        // falls outside 1..65535. For example, port 0 gives null, while port 5900 with a host
        // address keeps the service.
        if (host == null || (inetAddress = host.getHostAddress()) == null || !(1 <= nsdServiceInfo.getPort() && nsdServiceInfo.getPort() < 65536)) {
            macEndpoint = null;
        } else {
            // Id and name both come from the service name, which is also the key ServiceUpdateTask
            // removes from endpoints when the service is lost.
            String serviceId = nsdServiceInfo.getServiceName();
            Intrinsics.checkNotNullExpressionValue("getServiceName(...)", serviceId);
            String serviceName = nsdServiceInfo.getServiceName();
            Intrinsics.checkNotNullExpressionValue("getServiceName(...)", serviceName);
            macEndpoint = new MacEndpoint(serviceId, serviceName, PickerUtils.toSingletonList(inetAddress), nsdServiceInfo.getPort());
        }
        ServiceDiscovery serviceDiscovery = this.owner;
        serviceDiscovery.handler.post(new ScheduledRunnable(this.generation, serviceDiscovery, macEndpoint, 25));
    }
}
