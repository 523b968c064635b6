/*
 * Searches the local network for remote computers. start launches an NsdManager DNS-SD search for
 * the _rfb._tcp service type and, in some cases, a direct probe on a single background thread.
 * Found services are queued in pendingQueue and resolved one at a time through resolveNext, and
 * the results are kept in endpoints and reported through callback. A generation counter, bumped by
 * each stopDiscovery, is stamped on every listener and posted task, so work from an earlier run is
 * skipped. Listener callbacks and probe results reach this state through tasks posted to the
 * main-looper handler.
 */
package app.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.collect.EmptyList;
import kotlin.collections.ArrayDeque;
import app.main.ScheduledRunnable;
import app.picker.PickerUtils;
import app.text.StringSplitter;
import app.util.Intrinsics;

import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity;

import java.io.Closeable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ServiceDiscovery implements Closeable {

    public final RemoteDeviceCallback callback;
    public MdnsDiscoveryListener discoveryListener;
    public final ExecutorService executor;
    /**
     * True while a resolveService call is outstanding. resolveNext starts nothing while it is set,
     * and stopDiscovery clears it.
     */
    public boolean resolving;
    public final NsdManager nsdManager;
    /**
     * Run counter: stopDiscovery increments it, and tasks carrying an older value skip their work.
     */
    public int generation;
    public final LinkedHashMap endpoints;
    public final ArrayDeque pendingQueue;
    public final LinkedHashSet serviceNames;
    
    public final Handler handler;

    public ServiceDiscovery(RemoteDesktopActivity activity, RemoteDeviceCallback actionHost) {
        this.callback = actionHost;
        this.nsdManager = activity.getSystemService(NsdManager.class);
        this.handler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newSingleThreadExecutor();
        this.endpoints = new LinkedHashMap();
        this.pendingQueue = new ArrayDeque();
        this.serviceNames = new LinkedHashSet();
    }

    public final void resolveNext(int i) {
        // Starts at most one resolve at a time. It proceeds only when no resolve is outstanding,
        // something is queued, and the caller's generation is still current.
        if (!this.resolving && !this.pendingQueue.isEmpty() && i == this.generation) {
            NsdServiceInfo nsdServiceInfo = (NsdServiceInfo) this.pendingQueue.removeFirst();
            this.resolving = true;
            try {
                this.nsdManager.resolveService(nsdServiceInfo, new ServiceResolveListener(this, i));
            } catch (Exception e) {
                // If resolveService throws, the same ScheduledRunnable with a null endpoint is
                // posted that onResolveFailed would post, so a failed start follows the ordinary
                // failure path.
                this.handler.post(new ScheduledRunnable(i, this, (Object) null, 25));
            }
        }
    }

    public final void start() {
        // Stopping first bumps the generation and empties every collection, so i below is a value
        // that no earlier listener or task holds.
        stopDiscovery();
        int i = this.generation;
        MdnsDiscoveryListener listener = new MdnsDiscoveryListener(this, i);
        this.discoveryListener = listener;
        try {
            // Protocol 1 is NsdManager.PROTOCOL_DNS_SD. If the call throws, the callback gets an
            // empty list and an error message instead of the exception.
            this.nsdManager.discoverServices("_rfb._tcp.", 1, listener);
        } catch (Exception e) {
            this.callback.invoke(EmptyList.INSTANCE, "无法访问局域网，请检查网络与权限");
        }
        // The tie.rfb.probe setting points the probe at a Mac on this machine.
        if (System.getProperty("tie.rfb.probe") != null) {
            this.executor.execute(new VncProbeTask(this, i));
        }
        // On an emulator, also probe the host machine directly
        String hardware = Build.HARDWARE;
        Intrinsics.checkNotNullExpressionValue("HARDWARE", hardware);
        // When the tie.rfb.probe property is set and this hardware check also passes, two probe
        // tasks are queued, and the single-thread executor runs them one after the other.
        if (StringSplitter.contains(hardware, "ranchu", false) || StringSplitter.contains(hardware, "goldfish", false)) {
            String product = Build.PRODUCT;
            Intrinsics.checkNotNullExpressionValue("PRODUCT", product);
            if (StringSplitter.contains(product, "sdk", false)) {
                VncProbeTask vncProbeTask = new VncProbeTask(this, i);
                this.executor.execute(vncProbeTask);
            }
        }
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        stopDiscovery();
        // stopDiscovery runs first, so tasks already posted to the handler see a newer generation.
        // shutdownNow then interrupts a running probe and drops any queued ones.
        this.executor.shutdownNow();
    }

    public final void stopDiscovery() {
        this.generation++;
        MdnsDiscoveryListener listener = this.discoveryListener;
        if (listener != null) {
            try {
                // stopServiceDiscovery throws if the listener is not registered, for example after
                // a failed start. Catching that keeps it from aborting the reset below.
                this.nsdManager.stopServiceDiscovery(listener);
            } catch (Throwable error) {
                PickerUtils.wrapFailure(error);
            }
        }
        this.discoveryListener = null;
        this.endpoints.clear();
        this.pendingQueue.clear();
        this.serviceNames.clear();
        this.resolving = false;
    }
}
