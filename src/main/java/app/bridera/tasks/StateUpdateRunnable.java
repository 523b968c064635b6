/*
 * Applies a state change to one of three targets, picked by kind, each guarded by or tagged with
 * the generation captured at creation. Kind 0 updates a manager's playing flag. Kind 1 adds a
 * fixed endpoint to a discovery list and republishes the list. Kind 2 loads data for a view and
 * posts the result back to it.
 */
package app.bridera.tasks;

import app.collect.CollectionsKt;
import app.discovery.EndpointNameComparator;
import app.discovery.MacEndpoint;
import app.discovery.RemoteDeviceCallback;
import app.discovery.ServiceDiscovery;
import app.discovery.VncProbeTask;
import app.main.CatalogTask;
import app.picker.PickerUtils;
import app.util.Intrinsics;
import app.webview.MemoryAtlasView;

import java.io.Closeable;
import java.util.Collection;
import java.util.LinkedHashMap;

public final class StateUpdateRunnable implements Runnable {
    public final int kind;
    public final int generation;
    public final Closeable target;
    public final boolean flag;

    public StateUpdateRunnable(int i, Closeable closeable, boolean z, int i2) {
        this.kind = i2;
        this.generation = i;
        this.target = closeable;
        this.flag = z;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean z = this.flag;
        Closeable closeable = this.target;
        int i = this.generation;
        switch (this.kind) {
            case 0:
                CarVideoManager manager = (CarVideoManager) closeable;
                if (i == manager.generation) {
                    // wasPlaying is set to the inverse of flag.
                    manager.wasPlaying = true ^ z;
                    manager.notifyStateChanged();
                }
                break;
            case 1:
                ServiceDiscovery discovery = (ServiceDiscovery) closeable;
                LinkedHashMap endpoints = discovery.endpoints;
                if (i == discovery.generation && z) {
                    // The fixed key makes repeated runs replace one entry rather than add more.
                    // The integer comes from Integer.parseInt on PROBE[1], which throws when that
                    // text is not a number.
                    endpoints.put("emulator-host", new MacEndpoint("emulator-host", "开发 Mac（模拟器宿主机）", PickerUtils.toSingletonList(VncProbeTask.PROBE[0]), Integer.parseInt(VncProbeTask.PROBE[1])));
                    RemoteDeviceCallback remoteDeviceCallback = discovery.callback;
                    Collection values = endpoints.values();
                    Intrinsics.checkNotNullExpressionValue("<get-values>(...)", values);
                    // The callback receives the endpoints sorted by EndpointNameComparator(2),
                    // with null as its second argument.
                    remoteDeviceCallback.invoke(CollectionsKt.sortedWith(values, new EndpointNameComparator(2)), null);
                }
                break;
            default:
                MemoryAtlasView view = (MemoryAtlasView) closeable;
                CatalogTask dataSource = view.dataSource;
                Object result;
                try {
                    // Kind 2 does not check the generation. It hands it to CarResultRunnable along
                    // with the result, which is a Failure when call throws.
                    result = dataSource.call();
                } catch (Throwable th) {
                    result = PickerUtils.wrapFailure(th);
                }
                view.post(new CarResultRunnable(view, i, result, z));
                break;
        }
    }

    public StateUpdateRunnable(MemoryAtlasView view, int generation, boolean flag) {
        this.kind = 2;
        this.target = view;
        this.generation = generation;
        this.flag = flag;
    }
}
