/*
 * Finishes starting a video window once its surface texture is ready. It registers the window's
 * codec and settings in the CarVideoManager maps, starts the codec's control thread, and starts a
 * VideoDecoder that draws the codec's shell output into the texture. Every listener it creates is
 * bound to the same id, flags and timestamp, so later callbacks can check that they belong to this
 * stream. Afterwards it records the window's package and asks the manager to flush.
 */
package app.bridera.tasks;

import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.Surface;

import app.callbacks.Combiner;

import adb.DeviceShell;
import adb.WindowSession;

import app.audio.VideoDecoder;
import app.layout.Pane;
import app.layout.QualityPreset;
import app.layout.StageKind;
import app.layout.WindowStage;

import java.util.Iterator;
import java.util.Set;

public final class SurfaceStarter implements Runnable {
    public final CarVideoManager owner;
    public final int id;
    public final WindowSession codec;
    public final app.core.Pair2 listener;
    public final int sessionKey;
    public final QualityPreset track;
    public final SurfaceTexture texture;
    public final int flags;
    public final long timestamp;
    public final DeviceShell config;

    public SurfaceStarter(CarVideoManager owner, int id, WindowSession codec, app.core.Pair2 listener, int sessionKey, QualityPreset track, SurfaceTexture texture, int flags, long timestamp, DeviceShell config) {
        this.owner = owner;
        this.id = id;
        this.codec = codec;
        this.listener = listener;
        this.sessionKey = sessionKey;
        this.track = track;
        this.texture = texture;
        this.flags = flags;
        this.timestamp = timestamp;
        this.config = config;
    }

    @Override
    public void run() {
        // A stream that changed while this task waited gets no registration. Its codec is passed
        // to ReleaseTask on the executor instead.
        if (!CarVideoManager.isSameStream(flags, id, timestamp, owner)) {
            owner.executor.execute(new ReleaseTask(codec, 0));
            return;
        }

        // Per-window state is stored under id before any thread for this window starts.
        owner.encoders.put(id, codec);
        owner.requestedSizes.put(id, listener);
        owner.scales.put(id, sessionKey);
        owner.stopped.put(id, track.level);

        codec.startControlThread(
                new CopyStatusListener(owner, id, flags, timestamp, config),
                new RestartListener(owner, id, flags, timestamp, 0),
                new Combiner(2)
        );

        VideoDecoder decoderSession = new VideoDecoder(
                codec.shellStream.inputStream,
                new Surface(texture),
                owner.streamStats,
                new ActionListener2(id, flags, timestamp, owner),
                new FontProvider(id, flags, timestamp, owner),
                false
        );
        // Reset and pause actions reuse RestartListener with kinds 1 and 2, while the control
        // thread's listener uses kind 0.
        decoderSession.resetAction = new RestartListener(owner, id, flags, timestamp, 1);
        decoderSession.pauseAction = new RestartListener(owner, id, flags, timestamp, 2);
        Set set = owner.visibleWindows;
        // The decoder starts active when there is no visible-window set or the set contains id; it
        // is stored in windowDecoders before startDecoder runs.
        decoderSession.setActive(set == null || set.contains(id));
        owner.windowDecoders.put(id, decoderSession);
        decoderSession.startDecoder();

        WindowStage stage = (WindowStage) owner.windowStages.get(id);
        // The TEXTURE stage is stamped with uptime only if a stage tracker exists for the window.
        if (stage != null) stage.mark(StageKind.TEXTURE, SystemClock.uptimeMillis());

        Object match;
        Pane wsPane = null;
        // Linear search for the first workspace pane with this id; match stays null when none has
        // it.
        Iterator iterator = owner.workspace.panes.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                match = null;
                break;
            }
            match = iterator.next();
            if (((Pane) match).id == id) {
                break;
            }
        }
        wsPane = (Pane) match;
        String pkg = wsPane != null ? wsPane.packageName : null;
        // putIfAbsent keeps a package already recorded for the window, and a missing pane or
        // package records nothing.
        if (pkg != null) {
            owner.windowApps.putIfAbsent(id, pkg);
        }

        owner.scheduleFlush();
    }
}
