/*
 * Runs one of two background start-up jobs, picked by phase and set by the constructor used. In
 * phase 0, built from a MirrorSession, it starts a window session on the executor thread and posts
 * either a SessionStartTask or an ErrorReporter back to the session's handler. In phase 1, built
 * from a CarVideoManager, it starts a daemon thread if its generation and shell are still current,
 * and otherwise closes the stream. The owner and texture fields hold different types in each
 * phase.
 */
package app.overlay;

import app.bridera.tasks.CarVideoManager;
import adb.DeviceShell;
import adb.StreamCloser;
import adb.BackgroundTask;
import adb.WindowSession;
import app.bridera.tasks.CloseTask;

import android.graphics.SurfaceTexture;
import android.os.Handler;

import java.io.Closeable;

public final class FrameCaptureTask implements Runnable {
    public final int phase;
    public final long generation;
    public final Closeable owner;
    public final DeviceShell encoder;
    /**
     * This is a SurfaceTexture in phase 0 and a StreamCloser in phase 1, and owner is a
     * MirrorSession or a CarVideoManager to match.
     */
    public final Object texture;

    public FrameCaptureTask(long generation, CarVideoManager carVideoManager, DeviceShell deviceShell, StreamCloser streamCloser) {
        this.phase = 1;
        this.generation = generation;
        this.owner = carVideoManager;
        this.encoder = deviceShell;
        this.texture = streamCloser;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (phase) {
            case 0:
                DeviceShell deviceShell = this.encoder;
                MirrorSession mirrorSession = (MirrorSession) this.owner;
                Handler handler = mirrorSession.handler;
                long generation = this.generation;
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.texture;
                try {
                    // This is a blocking call, so it runs off the handler thread, and its results
                    // are sent back only through handler.post.
                    WindowSession windowSession = DeviceShell.startSession(deviceShell, 128, 128, mirrorSession.quality, 0, 16);
                    handler.post(new SessionStartTask(mirrorSession, generation, deviceShell, windowSession, surfaceTexture));
                    return;
                } catch (Exception e) {
                    // Any exception becomes an ErrorReporter with code 4 for this generation, so
                    // nothing is thrown out of the executor.
                    handler.post(new ErrorReporter(mirrorSession, generation, 4));
                    return;
                }
            default:
                CarVideoManager carVideoManager = (CarVideoManager) this.owner;
                StreamCloser streamCloser = (StreamCloser) this.texture;
                long currentCount = carVideoManager.resetCount;
                long taskGeneration = this.generation;
                // The task goes ahead only if resetCount has not moved and the same shell is still
                // current. For example, a task made at count 3 does nothing after a reset to 4.
                if (taskGeneration == currentCount && carVideoManager.session == this.encoder) {
                    carVideoManager.stopTask = streamCloser;
                    StoreAction storeAction = new StoreAction(carVideoManager, taskGeneration, 1);
                    Thread thread = new Thread(new BackgroundTask(streamCloser, 1, storeAction), "tie-bluetooth-voice");
                    thread.setDaemon(true);
                    thread.start();
                    return;
                }
                // A stale task hands its stream to a CloseTask on the manager's executor instead
                // of starting it.
                carVideoManager.executor.execute(new CloseTask(streamCloser, 1));
                return;
        }
    }

    public FrameCaptureTask(DeviceShell deviceShell, MirrorSession mirrorSession, long generation, SurfaceTexture surfaceTexture) {
        this.phase = 0;
        this.encoder = deviceShell;
        this.owner = mirrorSession;
        this.generation = generation;
        this.texture = surfaceTexture;
    }
}
