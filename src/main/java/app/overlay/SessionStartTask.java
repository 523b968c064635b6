/*
 * Runs on the session's handler to attach a newly started window session, or closes it in the
 * background if the generation or shell changed meanwhile. On success it marks the frame as no
 * longer awaited and stores the codec. It then starts the control thread and builds a VideoDecoder
 * that reads the shell stream into a Surface over the texture. All callbacks it wires up carry
 * this generation. Finally it schedules frameRetry and notifies the listener.
 */
package app.overlay;

import adb.DeviceShell;
import adb.WindowSession;
import app.audio.VideoDecoder;
import app.main.TaskFunction;
import app.session.CloseSessionTask;

import android.view.Surface;

public final class SessionStartTask implements Runnable {
    public final MirrorSession session;
    public final long generation;
    public final DeviceShell encoder;
    public final WindowSession codec;
    public final android.graphics.SurfaceTexture texture;

    public SessionStartTask(MirrorSession mirrorSession, long generation, DeviceShell deviceShell, WindowSession windowSession, android.graphics.SurfaceTexture surfaceTexture) {
        this.session = mirrorSession;
        this.generation = generation;
        this.encoder = deviceShell;
        this.codec = windowSession;
        this.texture = surfaceTexture;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MirrorSession mirrorSession = this.session;
        long generation = this.generation;
        DeviceShell deviceShell = this.encoder;
        WindowSession windowSession = this.codec;
        android.graphics.SurfaceTexture surfaceTexture = this.texture;
        // A stale or replaced session is closed in the background instead of being attached
        if (mirrorSession.generation != generation || mirrorSession.encoder != deviceShell) {
            Thread thread = new Thread(new CloseSessionTask(false, mirrorSession, windowSession), "tie-lite-close");
            thread.setDaemon(true);
            thread.start();
            return;
        }
        mirrorSession.awaitingFrame = false;
        mirrorSession.codec = windowSession;
        // The codec is stored before its control thread starts, so sendCommand can use it right
        // away.
        windowSession.startControlThread(new TaskFunction(2), new DispatchTask2(mirrorSession, generation, 0), new EventForwarder(mirrorSession, generation, 0));
        VideoDecoder videoDecoder = new VideoDecoder(windowSession.shellStream.inputStream, new Surface(surfaceTexture), null, new EventForwarder(mirrorSession, generation, 1), new StoreAction(mirrorSession, generation, 0), true);
        // Decoder activity starts from the current lock state, and setLocked keeps it in sync
        // afterwards.
        videoDecoder.setActive(mirrorSession.locked);
        videoDecoder.resetAction = new DispatchTask2(mirrorSession, generation, 1);
        videoDecoder.startDecoder();
        mirrorSession.renderer = videoDecoder;
        // frameRetry runs 500 ms later unless reset cancels it first.
        mirrorSession.handler.postDelayed(mirrorSession.frameRetry, 500L);
        mirrorSession.listener.c();
    }
}
