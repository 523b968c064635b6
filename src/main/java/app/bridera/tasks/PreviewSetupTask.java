/*
 * Opens a device window session for preview on whatever thread runs it and reports back through
 * the owner's main handler. The session is started from the width and height in range, the quality
 * preset and index. SurfaceStarter then gets the connection with the captured texture, token, size
 * and timestamp. A failure goes to ErrorNotifier with the same token, size and timestamp.
 */
package app.bridera.tasks;

import adb.DeviceShell;
import adb.WindowSession;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import app.core.Pair2;
import app.layout.QualityPreset;

/**
 * Starts the preview session and posts the outcome, success or failure, to
 * the owner's main handler.
 */
public final class PreviewSetupTask implements Runnable {
    public final DeviceShell source;
    public final Pair2 range;
    public final QualityPreset request;
    public final int index;
    public final CarVideoManager owner;
    public final int token;
    public final SurfaceTexture texture;
    public final int size;
    public final long timestamp;

    public PreviewSetupTask(DeviceShell source,
                            Pair2 range,
                            QualityPreset request,
                            int index,
                            CarVideoManager owner,
                            int token,
                            SurfaceTexture texture,
                            int size,
                            long timestamp) {
        this.source = source;
        this.range = range;
        this.request = request;
        this.index = index;
        this.owner = owner;
        this.token = token;
        this.texture = texture;
        this.size = size;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        DeviceShell source = this.source;
        Pair2 displaySize = this.range;
        QualityPreset quality = this.request;
        int localBitrate = this.index;
        CarVideoManager owner = this.owner;
        Handler mainHandler = owner.mainHandler;
        int targetToken = this.token;
        SurfaceTexture capturedTexture = this.texture;
        int capturedGeneration = this.size;
        long capturedBudget = this.timestamp;
        try {
            // range.first and range.second must be Numbers; any other type throws
            // ClassCastException inside the try, which is reported through ErrorNotifier like a
            // failed start.
            WindowSession connection = DeviceShell.startSession(
                    source,
                    ((Number) displaySize.first).intValue(),
                    ((Number) displaySize.second).intValue(),
                    quality,
                    localBitrate,
                    32);
            mainHandler.post(new SurfaceStarter(
                    owner,
                    targetToken,
                    connection,
                    displaySize,
                    localBitrate,
                    quality,
                    capturedTexture,
                    capturedGeneration,
                    capturedBudget,
                    source));
        } catch (Exception error) {
            // Only Exception is caught; an Error thrown while starting leaves run and nothing is
            // posted.
            mainHandler.post(new ErrorNotifier(owner, targetToken, error, capturedGeneration, capturedBudget, 0));
        }
    }
}
