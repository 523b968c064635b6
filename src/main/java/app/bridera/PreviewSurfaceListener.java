/*
 * Connects one TextureView's surface lifecycle to the video manager under a fixed surfaceId. A new
 * surface is attached to the manager, and the activity then applies its video transform. Size
 * changes reapply that transform and each frame update is forwarded. On destroy, the TextureView
 * may release the texture only when the manager no longer stores it.
 */
package app.bridera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import app.bridera.tasks.CarVideoManager;
import app.util.Intrinsics;

import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.List;

public final class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {
   public final CarVideoManager presenter;
   /**
    * The key that ties this view to the manager's surface and to applyVideoTransform; every
    * callback uses the same id.
    */
   public final int surfaceId;
   public final BrideRaActivity activity;
   public final TextureView textureView;

   public PreviewSurfaceListener(int surfaceId, CarVideoManager presenter, TextureView textureView, BrideRaActivity activity) {
      this.presenter = presenter;
      this.surfaceId = surfaceId;
      this.activity = activity;
      this.textureView = textureView;
   }

   @Override
   public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
      Intrinsics.checkNotNullParameter("surface", surfaceTexture);
      // The surface is attached before the transform is applied, and both are keyed by surfaceId.
      this.presenter.attachSurface(this.surfaceId, surfaceTexture);
      List pinnedPackages = BrideRaActivity.pinnedPackages;
      this.activity.applyVideoTransform(this.textureView, this.surfaceId);
   }

   @Override
   public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
      // containsValue checks the surfaces stored under every id, not just this one, so a texture
      // still held under another id is also kept.
      Intrinsics.checkNotNullParameter("surface", surfaceTexture);
      // The texture is only released here when the manager no longer holds it.
      return !this.presenter.surfaces.containsValue(surfaceTexture);
   }

   @Override
   public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
      Intrinsics.checkNotNullParameter("surface", surfaceTexture);
      List pinnedPackages = BrideRaActivity.pinnedPackages;
      // Recomputes the transform after a resize; the width and height passed to this callback are
      // not used.
      this.activity.applyVideoTransform(this.textureView, this.surfaceId);
   }

   @Override
   public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
      Intrinsics.checkNotNullParameter("surface", surfaceTexture);
      // Called for every new frame, so it runs often.
      this.presenter.onSurfaceUpdated(this.surfaceId, surfaceTexture);
   }
}
