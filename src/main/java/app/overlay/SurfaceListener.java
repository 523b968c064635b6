/*
 * Listens to a TextureView's surface for one of two owners. Kind 0 binds the surface to a
 * MirrorView's session and tracks rendered frames; any other kind feeds the surface size to a
 * BarcodeHelper. For the mirror, availability stores the texture and may request a frame, size
 * changes drop in-flight touches, and rendered frames can end the session's wait for video.
 */
package app.overlay;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.ViewGroup;

import app.audio.VideoDecoder;
import app.layout.ThrottleState;
import barcode.BarcodeHelper;
import com.journeyapps.barcodescanner.Size;

public final class SurfaceListener implements TextureView.SurfaceTextureListener {
    public final int kind;
    public final ViewGroup owner;

    public SurfaceListener(ViewGroup viewGroup, int kind) {
        this.kind = kind;
        this.owner = viewGroup;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        switch (this.kind) {
            case 0:
                P2.i_2.f("surface", surfaceTexture);
                MirrorView mirrorView = (MirrorView) this.owner;
                MirrorSession mirrorSession = mirrorView.session;
                mirrorSession.getClass();
                SurfaceTexture currentTexture = mirrorSession.texture;
                // A session keeps one texture: receiving a different one while one is stored
                // throws, while the same one again is accepted.
                if (currentTexture != null && currentTexture != surfaceTexture) {
                    throw new IllegalStateException("Check failed.");
                }
                mirrorSession.texture = surfaceTexture;
                // A frame is requested only when an encoder exists, there is no codec yet, none is
                // already awaited and there is no error, so a repeated callback does not request
                // twice.
                if (mirrorSession.encoder != null && mirrorSession.codec == null && !mirrorSession.awaitingFrame && mirrorSession.errorMessage == null) {
                    mirrorSession.requestFrame();
                }
                mirrorView.updateUi();
                return;
            default:
                // Other kinds treat availability like a size change, so the BarcodeHelper also
                // learns the first size.
                onSurfaceTextureSizeChanged(surfaceTexture, width, height);
                return;
        }
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        switch (this.kind) {
            case 0:
                P2.i_2.f("surface", surfaceTexture);
                // Returning true lets the TextureView release the texture; while the session still
                // holds this texture, false is returned to keep it alive.
                return ((MirrorView) this.owner).session.texture != surfaceTexture;
            default:
                return false;
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        int kind = this.kind;
        ViewGroup viewGroup = this.owner;
        switch (kind) {
            case 0:
                P2.i_2.f("surface", surfaceTexture);
                MirrorView mirrorView = (MirrorView) viewGroup;
                // Points mapped against the old size would be wrong, so in-flight touches are
                // dropped before redrawing.
                mirrorView.clearPendingTouches();
                mirrorView.updateUi();
                return;
            default:
                BarcodeHelper barcodeHelper = (BarcodeHelper) viewGroup;
                barcodeHelper.previewSize = new Size(width, height);
                barcodeHelper.refresh();
                return;
        }
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        switch (this.kind) {
            case 0:
                P2.i_2.f("surface", surfaceTexture);
                MirrorSession mirrorSession = ((MirrorView) this.owner).session;
                mirrorSession.getClass();
                // Frames only count while locked, for the session's own texture and with a pending
                // video size.
                if (!mirrorSession.locked || mirrorSession.texture != surfaceTexture || mirrorSession.pendingRequest == null) {
                    return;
                }
                VideoDecoder videoDecoder = mirrorSession.renderer;
                // No frame is counted while a renderer exists whose submittedCount is still 0.
                if (videoDecoder != null && videoDecoder.submittedCount == 0L) {
                    return;
                }
                VideoDecoder liveDecoder = mirrorSession.renderer;
                if (liveDecoder != null && liveDecoder.liveMode) {
                    ThrottleState throttleState = liveDecoder.throttle;
                    // In live mode each rendered frame resets the throttle time to 0 under the
                    // throttle object's own lock.
                    synchronized (throttleState) {
                        throttleState.lastTime = 0L;
                    }
                }
                // The first rendered frame marks the session as showing video.
                if (mirrorSession.timedOut) {
                    return;
                }
                // timedOut is set only once; the pending frameTimeout is cancelled and the
                // listener is notified on this first frame only.
                mirrorSession.timedOut = true;
                mirrorSession.handler.removeCallbacks(mirrorSession.frameTimeout);
                mirrorSession.listener.c();
                return;
            default:
                return;
        }
    }
}
