/*
 * Listens on a preview TextureView. Every callback hands the surface to P2.i_2.f, size changes
 * reapply the service's preview transform, and each new frame is reported to the session together
 * with textureId.
 */
package app.bridera.tasks;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import cn.elrotro.tie.bridera.session.CarConnectionService;

public final class SurfaceListener implements TextureView.SurfaceTextureListener {
    public final CarConnectionService service;
    public final int textureId;

    public SurfaceListener(CarConnectionService service, int textureId) {
        this.service = service;
        this.textureId = textureId;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        P2.i_2.f("surface", surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself after
        // destruction.
        P2.i_2.f("surface", surface);
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        P2.i_2.f("surface", surface);
        service.applyPreviewTransform();
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        P2.i_2.f("surface", surface);
        service.getSession().onSurfaceUpdated(textureId, surface);
    }
}
