/*
 * Draws a named line icon by scaling a 24x24 design grid to its bounds and stroking the shapes
 * picked by the name. One shared round-capped paint draws everything, and the tint and stored
 * alpha are applied to it on each draw, so setAlpha takes effect on the next redraw. Unknown names
 * get a rounded square with a plus. drawPolyline turns flat coordinate lists into connected paths
 * using the same paint.
 */
package app.bridera;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import app.util.NullChecks;
import app.collect.IndexUtils;
import kotlin.ranges.IntProgression;

import java.util.Iterator;

public final class IconDrawable extends Drawable {
   public final String iconName;
   public final int tint;
   public final Paint strokePaint;
   /**
    * Always within 0–255, because setAlpha clamps it; for example, 300 becomes 255.
    */
   public int alpha;

   @Override
   public final void setAlpha(int alpha) {
      int clamped = kotlin.ranges.RangesKt.coerceIn(alpha, 0, 255);
      this.alpha = clamped;
      this.invalidateSelf();
   }

   @Override
   public final void setColorFilter(ColorFilter colorFilter) {
      this.strokePaint.setColorFilter(colorFilter);
   }

   @Override
   public final int getOpacity() {
      return -3;
   }

   @Override
   public final int getIntrinsicWidth() {
      // The intrinsic size of 24 px matches the design grid, so at that size the scale is 1.
      return 24;
   }

   @Override
   public final int getIntrinsicHeight() {
      return 24;
   }

   @Override
   public final void draw(Canvas canvas) {
      NullChecks.checkParam("canvas", canvas);
      int saveCount = canvas.save();
      canvas.translate(this.getBounds().left, this.getBounds().top);
      // Bounds of 48x48 give a scale of 2, so every coordinate and the 1.65 stroke width double.
      canvas.scale(this.getBounds().width() / 24.0F, this.getBounds().height() / 24.0F);
      int color = this.tint;
      Paint paint = this.strokePaint;
      paint.setColor(color);
      // setColor also replaces the paint's alpha, so the stored alpha has to be applied after it.
      paint.setAlpha(this.alpha);
      switch(this.iconName) {
      case "back":
         drawPolyline(canvas, this, 14.5F, 5.0F, 7.5F, 12.0F, 14.5F, 19.0F);
         break;
      case "home":
         drawPolyline(canvas, this, 3.0F, 11.0F, 12.0F, 3.0F, 21.0F, 11.0F);
         drawPolyline(canvas, this, 6.0F, 9.0F, 6.0F, 21.0F, 10.0F, 21.0F, 10.0F, 14.0F, 14.0F, 14.0F, 14.0F, 21.0F, 18.0F, 21.0F, 18.0F, 9.0F);
         break;
      case "collapse":
         canvas.drawRoundRect(3.0F, 4.0F, 21.0F, 20.0F, 2.5F, 2.5F, paint);
         canvas.drawLine(8.0F, 4.0F, 8.0F, 20.0F, paint);
         drawPolyline(canvas, this, 16.0F, 9.0F, 13.0F, 12.0F, 16.0F, 15.0F);
         break;
      case "screen":
         canvas.drawRoundRect(4.0F, 3.0F, 20.0F, 18.0F, 2.0F, 2.0F, paint);
         canvas.drawLine(9.0F, 22.0F, 15.0F, 22.0F, paint);
         canvas.drawLine(12.0F, 18.0F, 12.0F, 22.0F, paint);
         break;
      case "recent":
         canvas.drawRoundRect(4.0F, 7.0F, 17.0F, 21.0F, 2.0F, 2.0F, paint);
         drawPolyline(canvas, this, 8.0F, 3.0F, 20.0F, 3.0F, 20.0F, 17.0F);
         break;
      case "chevron":
         drawPolyline(canvas, this, 9.0F, 5.0F, 16.0F, 12.0F, 9.0F, 19.0F);
         break;
      case "phone-power":
         canvas.drawRoundRect(6.0F, 2.0F, 18.0F, 22.0F, 2.0F, 2.0F, paint);
         canvas.drawLine(12.0F, 6.0F, 12.0F, 11.0F, paint);
         canvas.drawArc(8.5F, 8.0F, 15.5F, 15.0F, -45.0F, 270.0F, false, paint);
         canvas.drawLine(10.0F, 19.0F, 14.0F, 19.0F, paint);
         break;
      case "restore":
         canvas.drawLine(20.0F, 4.0F, 13.0F, 11.0F, paint);
         drawPolyline(canvas, this, 13.0F, 5.0F, 13.0F, 11.0F, 19.0F, 11.0F);
         canvas.drawLine(4.0F, 20.0F, 11.0F, 13.0F, paint);
         drawPolyline(canvas, this, 5.0F, 13.0F, 11.0F, 13.0F, 11.0F, 19.0F);
         break;
      case "expand":
         canvas.drawLine(13.0F, 11.0F, 20.0F, 4.0F, paint);
         drawPolyline(canvas, this, 14.0F, 4.0F, 20.0F, 4.0F, 20.0F, 10.0F);
         canvas.drawLine(11.0F, 13.0F, 4.0F, 20.0F, paint);
         drawPolyline(canvas, this, 4.0F, 14.0F, 4.0F, 20.0F, 10.0F, 20.0F);
         break;
      case "close":
         canvas.drawLine(6.0F, 6.0F, 18.0F, 18.0F, paint);
         canvas.drawLine(18.0F, 6.0F, 6.0F, 18.0F, paint);
         break;
      case "grid":
         // Four 6x6 rounded squares at (4,4), (4,14), (14,4) and (14,14), with a 4-unit gap
         // between them.
         Iterable columns = (Iterable)IndexUtils.asList(new Float[]{4.0F, 14.0F});
         Iterator columnIterator = columns.iterator();

         while(columnIterator.hasNext()) {
            float x = ((Number)columnIterator.next()).floatValue();
            Iterable rows = (Iterable)IndexUtils.asList(new Float[]{4.0F, 14.0F});
            Iterator rowIterator = rows.iterator();

            while(rowIterator.hasNext()) {
               float y = ((Number)rowIterator.next()).floatValue();
               canvas.drawRoundRect(x, y, x + (float)6, y + (float)6, 1.7F, 1.7F, paint);
            }
         }
         break;
      case "more":
         // Dots need a fill; the style is switched back afterwards because the paint is shared by
         // every later shape and draw.
         paint.setStyle(Paint.Style.FILL);
         Iterable dots = (Iterable)IndexUtils.asList(new Float[]{5.0F, 12.0F, 19.0F});
         Iterator dotIterator = dots.iterator();

         while(dotIterator.hasNext()) {
            canvas.drawCircle(((Number)dotIterator.next()).floatValue(), 12.0F, 1.5F, paint);
         }

         paint.setStyle(Paint.Style.STROKE);
         break;
      case "phone":
         canvas.drawRoundRect(6.0F, 2.0F, 18.0F, 22.0F, 2.5F, 2.5F, paint);
         canvas.drawLine(10.0F, 5.0F, 14.0F, 5.0F, paint);
         canvas.drawLine(10.0F, 19.0F, 14.0F, 19.0F, paint);
         break;
      case "layout":
         canvas.drawRoundRect(3.0F, 4.0F, 21.0F, 20.0F, 2.0F, 2.0F, paint);
         canvas.drawLine(14.0F, 4.0F, 14.0F, 20.0F, paint);
         break;
      case "settings":
         // Gear outline: 32 points, two of every four on the outer radius.
         Path gear = new Path();

         for(int i = 0; i < 32; i++) {
            // Each step is 360/32 = 11.25 degrees, starting at -90 degrees so that point 0 is at
            // the top.
            double angle = ((double)i * 360.0 / (double)32 - (double)90) * 3.141592653589793 / 180.0;
            int phase = i % 4;
            double radius;
            // Phases 1 and 2 sit on the outer radius 9 and phases 0 and 3 on the inner radius 7.1.
            // That gives 8 flat-topped teeth, each spanning two points.
            if (1 <= phase && phase < 3) {
               radius = 9.0;
            } else {
               radius = 7.1;
            }

            float px = (float)((double)12 + Math.cos(angle) * radius);
            float py = (float)((double)12 + radius * Math.sin(angle));
            if (i == 0) {
               gear.moveTo(px, py);
            } else {
               gear.lineTo(px, py);
            }
         }

         gear.close();
         canvas.drawPath(gear, paint);
         // The inner circle forms the gear's hole, stroked with the same paint.
         canvas.drawCircle(12.0F, 12.0F, 3.1F, paint);
         break;
      case "sound":
         drawPolyline(canvas, this, 10.0F, 5.0F, 5.0F, 9.0F, 2.0F, 9.0F, 2.0F, 15.0F, 5.0F, 15.0F, 10.0F, 19.0F, 10.0F, 5.0F);
         canvas.drawArc(8.0F, 4.0F, 22.0F, 20.0F, -55.0F, 110.0F, false, paint);
         break;
      case "minimize":
         canvas.drawLine(5.0F, 17.0F, 19.0F, 17.0F, paint);
         break;
      default:
         canvas.drawRoundRect(4.0F, 4.0F, 20.0F, 20.0F, 4.0F, 4.0F, paint);
         canvas.drawLine(8.0F, 12.0F, 16.0F, 12.0F, paint);
         canvas.drawLine(12.0F, 8.0F, 12.0F, 16.0F, paint);
      }

      // Restoring undoes the translate and scale, so the caller gets the canvas back unchanged.
      canvas.restoreToCount(saveCount);
   }

   // Draws connected line segments through the given x/y coordinate pairs.
   public static final void drawPolyline(Canvas canvas, IconDrawable drawable, float... points) {
      Path path = new Path();
      path.moveTo(points[0], points[1]);
      // Covers indices 2, 4, ... below points.length. With only one pair the range is empty, so
      // the check below skips the loop and an empty path is drawn.
      IntProgression steps = kotlin.ranges.RangesKt.step(kotlin.ranges.RangesKt.until(2, points.length), 2);
      int index = steps.getFirst();
      int last = steps.getLast();
      int step = steps.getStep();

      // Runs from first to last inclusive, and only when the progression is non-empty for its step
      // direction.
      if (step > 0 && index <= last || step < 0 && last <= index) {
         while(true) {
            path.lineTo(points[index], points[index + 1]);
            if (index == last) {
               break;
            }
            index += step;
         }
      }

      canvas.drawPath(path, drawable.strokePaint);
   }

   public IconDrawable(String iconName, int tint) {
      this.iconName = iconName;
      this.tint = tint;
      Paint paint = new Paint(1);
      paint.setStyle(Paint.Style.STROKE);
      // The width is in grid units, so it grows and shrinks with the canvas scale set in draw.
      paint.setStrokeWidth(1.65F);
      paint.setStrokeCap(Paint.Cap.ROUND);
      paint.setStrokeJoin(Paint.Join.ROUND);
      this.strokePaint = paint;
      this.alpha = 255;
   }
}
