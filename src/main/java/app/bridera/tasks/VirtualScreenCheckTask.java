/*
 * Checks whether an app launch reached its target virtual display, for one pane of a
 * CarVideoManager. It acts only when CarVideoManager.isSameStream accepts the stored stage, pane
 * and timestamp, and the pane's pending target is still the requested package.
 */
package app.bridera.tasks;

import app.core.Pair2;
import app.launch.LaunchRequest;
import app.picker.PickerUtils;
import app.util.Checks;

import java.util.LinkedHashMap;

public final class VirtualScreenCheckTask implements Runnable {
    public final CarVideoManager owner;
    public final int id;
    public final LaunchRequest target;
    public final Boolean expectMultiScreen;
    public final Boolean pending;
    public final int stage;
    public final long timestamp;

    public VirtualScreenCheckTask(CarVideoManager carvideomanager, int i, LaunchRequest result, Boolean bool, Boolean bool2, int i2, long j) {
        this.owner = carvideomanager;
        this.id = i;
        this.target = result;
        this.expectMultiScreen = bool;
        this.pending = bool2;
        this.stage = i2;
        this.timestamp = j;
    }

    @Override
    public final void run() {
        CarVideoManager decoder = this.owner;
        int paneId = this.id;
        if (CarVideoManager.isSameStream(this.stage, paneId, this.timestamp, decoder)) {
            LinkedHashMap settings = decoder.pendingTargets;
            if (Checks.areEqual(settings.get(paneId), this.target.packageName)) {
                // Only an explicit FALSE interrupts the window, and it leaves the pending entry in
                // place; TRUE and null both proceed.
                if (Checks.areEqual(this.expectMultiScreen, Boolean.FALSE)) {
                    decoder.interruptWindow(paneId, "应用未进入目标虚拟屏，可能不支持多屏；请重试或在手机上检查");
                    return;
                }
                settings.remove(Integer.valueOf(paneId));
                // The launch's display id is recorded under the pane id in the bitrates map.
                decoder.bitrates.put(paneId, this.target.displayId);
                Boolean bool = this.pending;
                if (bool != null) {
                    decoder.compatibilityModes.put(paneId, bool);
                }
                // When pending is TRUE, the current size and dpi are resent before the window
                // retry.
                if (Checks.areEqual(bool, Boolean.TRUE)) {
                    Pair2 pair = decoder.getVideoSize(paneId);
                    decoder.sendControl(paneId, PickerUtils.encodeSize(((Number) pair.first).intValue(), ((Number) pair.second).intValue(), decoder.computeVideoSize(paneId).dpi));
                }
                decoder.retryWindow(paneId);
                // The single-byte message 17 follows the retry, and then the stage timer restarts
                // for the pane.
                decoder.sendControl(paneId, new byte[]{17});
                decoder.startStageTimer(paneId, true);
            }
        }
    }
}
