/*
 * Launches a requested app onto a virtual display in two stages. Kind 0 checks that the stream is
 * still current and that the window still maps to the requested package, validates the request,
 * and queues kind 1 on the manager's executor. Kind 1 moves the app's task stack to the display,
 * applies the app window when it is a map app, and posts both outcomes to the main handler as a
 * VirtualScreenCheckTask. Both stages carry the same window, session and token, so the later task
 * can again discard stale work.
 */
package app.bridera.tasks;

import adb.AppInfo;
import adb.DeviceShell;
import kotlin.Result.Failure;
import app.launch.LaunchRequest;
import app.layout.MapPackages;
import app.picker.PickerUtils;
import app.util.Intrinsics;

import java.util.Iterator;
import java.util.Set;

public final class LaunchAppRunnable implements Runnable {
    public final int kind;
    public final CarVideoManager manager;
    public final int windowId;
    public final LaunchRequest launchRequest;
    public final int session;
    public final long token;
    public final DeviceShell deviceShell;

    public LaunchAppRunnable(CarVideoManager carVideoManager, int i, LaunchRequest launchRequest, int i2, long j, DeviceShell deviceShell) {
        // Kind 0 is the checking stage; the second constructor builds kind 1.
        this.kind = 0;
        this.manager = carVideoManager;
        this.windowId = i;
        this.launchRequest = launchRequest;
        this.session = i2;
        this.token = j;
        this.deviceShell = deviceShell;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int session = this.session;
        int windowId = this.windowId;
        long token = this.token;
        LaunchRequest launchRequest = this.launchRequest;
        CarVideoManager carVideoManager = this.manager;
        DeviceShell deviceShell = this.deviceShell;
        switch (this.kind) {
            case 0:
                if (CarVideoManager.isSameStream(session, windowId, token, carVideoManager) && Intrinsics.areEqual(carVideoManager.windowApps.get(windowId), launchRequest.packageName)) {
                    // The window's pending retry entry is cleared before validation, so it is gone
                    // even when the request is rejected.
                    carVideoManager.pendingRetries.remove(windowId);
                    // A usable request has displayId of 0 or more and mode from 0 to 3. For
                    // example, mode 4 or displayId -1 interrupts the window, with the mode quoted
                    // in the message.
                    if (launchRequest.displayId < 0 || launchRequest.mode < 0 || 3 < launchRequest.mode) {
                        carVideoManager.interruptWindow(windowId, "手机未能在虚拟屏启动此应用（" + launchRequest.mode + "），请重试或检查应用多屏兼容性");
                    } else {
                        carVideoManager.executor.execute(new LaunchAppRunnable(carVideoManager, launchRequest, deviceShell, windowId, session, token));
                    }
                }
                break;
            default:
                Object moveResult;
                try {
                    moveResult = deviceShell.moveStackToDisplay(launchRequest.displayId, launchRequest.packageName);
                } catch (Throwable th) {
                    moveResult = PickerUtils.wrapFailure(th);
                }
                Boolean windowApplied = null;
                // A thrown error becomes a Failure, which maps to null, so stackMoved ends up
                // TRUE, FALSE or null.
                Boolean stackMoved = (Boolean) (moveResult instanceof Failure ? null : moveResult);
                // Only an explicit FALSE skips the map step; a null result still goes on to it.
                if (!Intrinsics.areEqual(stackMoved, Boolean.FALSE)) {
                    Set mapPackages = MapPackages.MAP_PACKAGES;
                    String packageName = launchRequest.packageName;
                    AppInfo appInfo = null;
                    // A linear search finds the first installed app with this package name. Its
                    // category, or null when no app matches, feeds isMapApp.
                    Iterator it = carVideoManager.installedApps.iterator();
                    while (it.hasNext()) {
                        AppInfo candidate = (AppInfo) it.next();
                        if (Intrinsics.areEqual(candidate.packageName, packageName)) {
                            appInfo = candidate;
                            break;
                        }
                    }
                    if (MapPackages.isMapApp(packageName, appInfo != null ? appInfo.category : null)) {
                        Object applyResult;
                        try {
                            applyResult = deviceShell.applyAppWindow(launchRequest.displayId, packageName);
                        } catch (Throwable th2) {
                            applyResult = PickerUtils.wrapFailure(th2);
                        }
                        // windowApplied stays null when the map step is skipped and becomes FALSE
                        // when applyAppWindow throws.
                        windowApplied = (Boolean) (applyResult instanceof Failure ? Boolean.FALSE : applyResult);
                    }
                }
                carVideoManager.mainHandler.post(new VirtualScreenCheckTask(carVideoManager, windowId, launchRequest, stackMoved, windowApplied, session, token));
                break;
        }
    }

    public LaunchAppRunnable(CarVideoManager carVideoManager, LaunchRequest launchRequest, DeviceShell deviceShell, int i, int i2, long j) {
        this.kind = 1;
        this.manager = carVideoManager;
        this.launchRequest = launchRequest;
        this.deviceShell = deviceShell;
        this.windowId = i;
        this.session = i2;
        this.token = j;
    }
}
