/*
 * Paints a rounded panel that shows the static shared bitmap as if seen through the panel, lined
 * up by where the host view sits on screen, then overlays a diagonal gradient and a thin border.
 * draw reads backgroundBitmap afresh on each call, so assigning it affects every instance on its
 * next redraw. A null or recycled bitmap leaves only the gradient and border. getOutline uses the
 * same corner radius, so view clipping matches the painted shape.
 */
package app.bridera;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import app.util.NullChecks;

public final class BlurredBackgroundDrawable extends Drawable {
   public final float cornerRadius;
   public final Paint bitmapPaint;
   public final GradientDrawable gradient;
   public final Paint borderPaint;
   public static Bitmap backgroundBitmap;

   @Override
   public final void setAlpha(int alpha) {
      // Only the gradient takes this alpha; the bitmap layer and the border keep their own paint
      // alpha.
      this.gradient.setAlpha(alpha);
      this.invalidateSelf();
   }

   @Override
   public final void setColorFilter(ColorFilter colorFilter) {
      this.bitmapPaint.setColorFilter(colorFilter);
      this.invalidateSelf();
   }

   @Override
   public final int getOpacity() {
      // -3 is PixelFormat.TRANSLUCENT: the rounded corners and the gradient leave pixels partly
      // see-through.
      return -3;
   }

   @Override
   public final void draw(Canvas canvas) {
      NullChecks.checkParam("canvas", canvas);
      Bitmap bitmap = backgroundBitmap;
      if (bitmap != null) {
         if (!bitmap.isRecycled()) {
            Drawable.Callback callback = this.getCallback();
            View view = callback instanceof View ? (View)callback : null;
            View rootView = view != null ? view.getRootView() : null;
            // With no host view, the drawable's own bounds stand in for the root size;
            // Math.max(..., 1) keeps a root that is not yet laid out (width 0) from giving a zero
            // scale.
            int width = rootView != null ? Math.max(rootView.getWidth(), 1) : this.getBounds().width();
            int height = rootView != null ? Math.max(rootView.getHeight(), 1) : this.getBounds().height();
            // Centre-crop scale: the larger ratio, so the bitmap covers both dimensions. For
            // example, a 1080x2400 root over a 540x960 bitmap gives max(2.0, 2.5) = 2.5.
            float scale = Math.max((float)width / (float)bitmap.getWidth(), (float)height / (float)bitmap.getHeight());
            int[] viewLocation = new int[2];
            if (view != null) {
               view.getLocationOnScreen(viewLocation);
            }

            int[] rootLocation = new int[2];
            if (rootView != null) {
               rootView.getLocationOnScreen(rootLocation);
            }

            // Centre-crop the bitmap over the root view and offset it by this view's position,
            // so the bitmap lines up with the screen behind the view.
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            float rootWidth = (float)width;
            float rootHeight = (float)height;
            // Centring offset minus the view's position relative to the root. In the example,
            // (1080 - 540*2.5)/2 = -135, and a view at root x 100 shifts the image a further -100.
            matrix.postTranslate((rootWidth - (float)bitmap.getWidth() * scale) / (float)2 - (float)viewLocation[0] + (float)rootLocation[0], (rootHeight - (float)bitmap.getHeight() * scale) / (float)2 - (float)viewLocation[1] + (float)rootLocation[1]);
            shader.setLocalMatrix(matrix);
            this.bitmapPaint.setShader((Shader)shader);
            canvas.drawRoundRect(new RectF(this.getBounds()), this.cornerRadius, this.cornerRadius, this.bitmapPaint);
            // Clearing the shader stops the paint from holding the bitmap between draws.
            this.bitmapPaint.setShader((Shader)null);
         }
      }

      this.gradient.setBounds(this.getBounds());
      this.gradient.draw(canvas);
      RectF borderRect = new RectF(this.getBounds());
      // Insetting by half the 1 px stroke keeps the whole border line inside the bounds instead of
      // half of it clipped at the edge.
      borderRect.inset(0.5F, 0.5F);
      canvas.drawRoundRect(borderRect, this.cornerRadius, this.cornerRadius, this.borderPaint);
   }

   @Override
   public final void getOutline(Outline outline) {
      NullChecks.checkParam("outline", outline);
      outline.setRoundRect(this.getBounds(), this.cornerRadius);
   }

   public BlurredBackgroundDrawable(float radius, boolean isDark) {
      super();
      this.cornerRadius = radius;
      // Flags 3 = ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG, which smooths the scaled bitmap and the
      // curved edges.
      this.bitmapPaint = new Paint(3);
      GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{isDark ? -1722520693 : -2010366630, -1072553928});
      gradientDrawable.setCornerRadius(radius);
      this.gradient = gradientDrawable;
      Paint paint = new Paint(1);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(1.0F);
      paint.setColor(isDark ? -861350401 : 1720626381);
      this.borderPaint = paint;
   }
}
