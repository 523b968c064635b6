/*
 * Runnable that updates CarVideoManager after a device operation, but only while the captured
 * generation is still current. Mode 0 sets a general failure status, and mode 1 sets a
 * phone-screen failure status; ByteWriteCallback posts mode 1 when its write fails. Any other mode
 * marks the screen tracker inactive, abandons audio focus and reports it unavailable.
 */
package app.bridera.tasks;

import app.audio.AudioFocusController;
import app.audio.AvailabilityState;

public final class StatusUpdateTask implements Runnable {
    public final int mode;
    public final int generation;
    public final CarVideoManager owner;

    /**
     * Generation comes before mode here, unlike the field order.
     */
    public StatusUpdateTask(int generation, int mode, CarVideoManager owner) {
        this.mode = mode;
        this.generation = generation;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                int generation = this.generation;
                CarVideoManager owner = this.owner;
                if (generation == owner.generation) {
                    owner.statusText = "操作未完成，请检查设备连接";
                    owner.notifyStateChanged();
                }
                return;
            case 1:
                int generation1 = this.generation;
                CarVideoManager owner1 = this.owner;
                if (generation1 == owner1.generation) {
                    owner1.statusText = "手机屏幕操作未完成";
                    owner1.notifyStateChanged();
                }
                return;
            default:
                int generation2 = this.generation;
                CarVideoManager owner2 = this.owner;
                if (generation2 == owner2.generation) {
                    // Asserts the main thread, then clears inBackground and sessionActive before
                    // focus is abandoned.
                    AudioFocusController screenTracker = owner2.screenTracker;
                    AudioFocusController.assertMainThread();
                    screenTracker.inBackground = false;
                    screenTracker.sessionActive = false;
                    screenTracker.abandonFocus();
                    screenTracker.updateAvailability(AvailabilityState.UNAVAILABLE);
                }
                return;
        }
    }
}
