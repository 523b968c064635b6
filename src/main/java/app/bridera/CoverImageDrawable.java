/*
 * Fills its bounds with a bitmap that is scaled to cover them, centred and cropped, drawn over a
 * solid dark base and under a translucent black scrim. Empty bounds or a recycled bitmap draw
 * nothing.
 */
package app.bridera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.util.NullChecks;

public final class CoverImageDrawable extends Drawable {
   public final Bitmap bitmap;
   public final Paint paint;

   @Override
   public final void setAlpha(int alpha) {
      this.paint.setAlpha(alpha);
      this.invalidateSelf();
   }

   @Override
   public final void setColorFilter(ColorFilter colorFilter) {
      this.paint.setColorFilter(colorFilter);
      this.invalidateSelf();
   }

   @Override
   public final int getOpacity() {
      // -1 is PixelFormat.OPAQUE, which holds because the solid base color fills the clip before
      // the bitmap is drawn.
      return -1;
   }

   @Override
   public final void draw(Canvas canvas) {
      NullChecks.checkParam("canvas", canvas);
      if (!this.getBounds().isEmpty()) {
         Bitmap source = this.bitmap;
         if (!source.isRecycled()) {
            // For example, 1000x500 bounds with a 400x400 bitmap give scale max(2.5, 1.25) = 2.5.
            // That makes the bitmap 1000x1000 at top -250, and the clip drops the 250 px above and
            // below.
            float scale = Math.max((float)this.getBounds().width() / (float)source.getWidth(), (float)this.getBounds().height() / (float)source.getHeight());
            float scaledWidth = (float)source.getWidth() * scale;
            float scaledHeight = (float)source.getHeight() * scale;
            float left = this.getBounds().exactCenterX() - scaledWidth / (float)2;
            float top = this.getBounds().exactCenterY() - scaledHeight / (float)2;
            int saveCount = canvas.save();
            canvas.clipRect(this.getBounds());
            canvas.drawColor(Color.rgb(16, 23, 29));
            canvas.drawBitmap(source, (Rect)null, new RectF(left, top, scaledWidth + left, scaledHeight + top), this.paint);
            // Alpha 144 of 255 darkens the image by about 56%.
            canvas.drawColor(Color.argb(144, 0, 0, 0));
            canvas.restoreToCount(saveCount);
         }
      }

   }

   public CoverImageDrawable(Bitmap bitmap) {
      super();
      NullChecks.checkParam("bitmap", bitmap);
      this.bitmap = bitmap;
      this.paint = new Paint(3);
   }
}
