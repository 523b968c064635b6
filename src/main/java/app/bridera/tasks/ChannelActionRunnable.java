/*
 * Defers one action against a video manager or a mirror session, picked by kind, and drops it when
 * the stored token no longer matches the target's current stream or generation. Kinds 0 to 2 cast
 * the target to CarVideoManager and call isSameStream with second in the session position and
 * first in the window position, as in LaunchAppRunnable. The default branch casts it to
 * MirrorSession. Each field is read once at the start of run, so an instance acts on a fixed
 * snapshot of its arguments.
 */
package app.bridera.tasks;

import app.core.Pair2;
import app.layout.QualityPreset;
import app.overlay.MirrorSession;

import java.io.Closeable;
import java.util.LinkedHashMap;

public final class ChannelActionRunnable implements Runnable {
    public final int kind;
    public final Closeable target;
    public final long token;
    public final int first;
    public final int second;

    public ChannelActionRunnable(MirrorSession mirrorSession, long j, int i, int i2) {
        // Kind 3 is the mirror case, which run reaches through its default branch.
        this.kind = 3;
        this.target = mirrorSession;
        this.token = j;
        this.first = i;
        this.second = i2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int second = this.second;
        int first = this.first;
        long token = this.token;
        Closeable closeable = this.target;
        switch (this.kind) {
            case 0:
                CarVideoManager carVideoManager = (CarVideoManager) closeable;
                if (CarVideoManager.isSameStream(second, first, token, carVideoManager)) {
                    // Kind 0 interrupts the window with a fixed status message.
                    carVideoManager.interruptWindow(first, "应用控制通道中断，请重试");
                }
                break;
            case 1:
                CarVideoManager carVideoManager2 = (CarVideoManager) closeable;
                if (CarVideoManager.isSameStream(second, first, token, carVideoManager2)) {
                    carVideoManager2.sendControl(first, new byte[]{17});
                    LinkedHashMap linkedHashMap = carVideoManager2.qualityOverrides;
                    QualityPreset qualityPreset = (QualityPreset) linkedHashMap.get(Integer.valueOf(first));
                    if (qualityPreset == null) {
                        // A window with no override of its own starts from the manager-wide
                        // preset.
                        qualityPreset = carVideoManager2.qualityPreset;
                    }
                    if (qualityPreset != QualityPreset.SMOOTH) {
                        // Steps the window's override back one entry in QualityPreset.entries, for
                        // example from ordinal 2 to ordinal 1, and stores it for that window
                        // alone. SMOOTH is where the stepping stops.
                        linkedHashMap.put(Integer.valueOf(first), (QualityPreset) QualityPreset.entries.get(qualityPreset.ordinal() - 1));
                        carVideoManager2.statusText = "当前窗口播放延迟较高，已降低其画质";
                        carVideoManager2.notifyStateChanged();
                        carVideoManager2.scheduleFlush();
                    }
                    // The control byte goes out both before and after the quality step, even when
                    // the preset was already SMOOTH.
                    carVideoManager2.sendControl(first, new byte[]{17});
                }
                break;
            case 2:
                CarVideoManager carVideoManager3 = (CarVideoManager) closeable;
                if (CarVideoManager.isSameStream(second, first, token, carVideoManager3)) {
                    carVideoManager3.sendControl(first, new byte[]{17});
                }
                break;
            default:
                MirrorSession mirrorSession = (MirrorSession) closeable;
                if (mirrorSession.generation == token) {
                    // The stored pair keeps the order first, second, and the listener is called
                    // only after it is set.
                    mirrorSession.pendingRequest = new Pair2(Integer.valueOf(first), Integer.valueOf(second));
                    mirrorSession.listener.call();
                }
                break;
        }
    }

    public ChannelActionRunnable(CarVideoManager carVideoManager, int i, int i2, long j, int i3) {
        // Here kind is passed in last, so callers choose 0, 1 or 2 for the manager cases.
        this.kind = i3;
        this.target = carVideoManager;
        this.first = i;
        this.second = i2;
        this.token = j;
    }
}
