/*
 * Draws an animated launch screen whose every element is computed in onDraw from progress, a
 * timeline value up to 2300 (900 with reduced motion). The background ring pulses, the logo card
 * springs in, the title and tagline fade and slide, and a frame is traced edge by edge. When
 * system animations are off, the animator never starts. Progress is set to its end and every
 * easing returns 1, and hideTask is posted after 900 ms.
 */
package app.drawer;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.dispatch.DispatchRunnable;
import app.imagecrop.DismissAnimatorListener;
import app.main.DeferredAction;

import cn.elrotro.tie.MainActivity;
import cn.elrotro.tie.R;

public final class SplashView extends View {

  /* current point on the intro timeline */
  public float progress;

  public final Paint paint;

  public final boolean reduceMotion;

  public final Bitmap logo;

  public final ValueAnimator animator;

  public final DispatchRunnable hideTask;

  public final DeferredAction listener;

  public SplashView(MainActivity activity, DeferredAction listener) {
    super(activity);
    this.listener = listener;
    // Flag 1 is Paint.ANTI_ALIAS_FLAG. This single Paint is reused for every shape and text, so
    // each drawing step sets the colour, alpha, style and shader it needs.
    this.paint = new Paint(1);
    this.logo = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher_foreground);

    this.reduceMotion = !ValueAnimator.areAnimatorsEnabled();

    ValueAnimator valueAnimator = ValueAnimator.ofFloat(new float[]{0.0F, this.reduceMotion ? 900.0F : 2300.0F});
    valueAnimator.setDuration(this.reduceMotion ? 900L : 2300L);
    valueAnimator.setInterpolator(new LinearInterpolator());
    valueAnimator.addUpdateListener(new AnimationUpdater(this));
    valueAnimator.addListener(new DismissAnimatorListener(this, 1));
    this.animator = valueAnimator;
    this.setClickable(true);
    this.setImportantForAccessibility(4);
    // Value 4 hides this view and its descendants from accessibility services; layer type 1 is a
    // software layer.
    this.setLayerType(1, null);
    this.hideTask = new DispatchRunnable(14, this);
  }

  // Draws a line that grows out from its midpoint once the timeline passes the delay.
  public static final void drawAnimatedLine(SplashView view, Canvas canvas, float startX, float startY, float endX, float endY, float delay, float duration) {
    float grow = 1.0F;
    if (!view.reduceMotion) {
      // grow scales each endpoint's distance from the midpoint: 0 gives a zero-length line and 1
      // the full line. With delay 1120 and duration 150, progress 1195 gives 0.5, half the length
      // centred on the middle.
      grow = kotlin.ranges.RangesKt.coerceIn((view.progress - delay) / duration, 0.0F, 1.0F);
    }
    float midX = (startX + endX) / 2.0F;
    float midY = (startY + endY) / 2.0F;
    canvas.drawLine((startX - midX) * grow + midX, (startY - midY) * grow + midY, (endX - midX) * grow + midX, (endY - midY) * grow + midY, view.paint);
  }

  // Draws text centered on centerX, one character at a time with extra spacing.
  public static final void drawSpacedText(SplashView view, float centerX, Canvas canvas, String text, float textSize, float baseline, int color, float alpha, float spacing) {
    Paint paint = view.paint;
    paint.setTypeface(Typeface.create("sans-serif", 1));
    paint.setTextSize(textSize);
    paint.setColor(color);
    // setColor replaces the alpha, so the fade alpha must be applied after it.
    paint.setAlpha((int) (255 * alpha));
    float textWidth = paint.measureText(text);
    // The run spans the measured text width plus one spacing per gap. Three characters measuring
    // 90 with spacing 5 span 100, starting 50 left of centerX.
    float left = centerX - (Math.max(0, text.length() - 1) * spacing + textWidth) / 2;
    for (int i = 0; i < text.length(); i++) {
      String ch = String.valueOf(text.charAt(i));
      canvas.drawText(ch, left, baseline, paint);
      left += paint.measureText(ch) + spacing;
    }
  }

  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (this.reduceMotion) {
      this.progress = 900.0F;
      this.invalidate();
      this.postDelayed(this.hideTask, 900L);
    } else {
      this.animator.start();
    }

  }

  @Override
  public final void onDetachedFromWindow() {
    this.removeCallbacks(this.hideTask);
    // Listeners are removed before cancel, because ValueAnimator.cancel notifies listeners of
    // cancel and end; otherwise the dismiss listener would fire after detach.
    this.animator.removeAllListeners();
    this.animator.cancel();
    super.onDetachedFromWindow();
  }

  @Override
  public final void onDraw(Canvas canvas) {
    // All geometry below is in dp: sizes are divided by density, and the canvas is scaled back up
    // by it.
    float scale = this.getResources().getDisplayMetrics().density;
    float x = (float)this.getWidth() / scale;
    float y = (float)this.getHeight() / scale;
    float centerX = x / 2.0F;
    float centerY = y / 2.0F;
    // Resets the alpha left from the previous frame, which ends at 107, before painting the
    // gradient.
    this.paint.setAlpha(255);
    canvas.save();
    canvas.scale(scale, scale);
    this.paint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, y, new int[]{Color.rgb(251, 248, 243), Color.rgb(245, 238, 227), Color.rgb(236, 241, 237)}, null, Shader.TileMode.CLAMP));
    canvas.drawRect(0.0F, 0.0F, x, y, this.paint);
    this.paint.setShader(null);

    float position;
    if (this.reduceMotion) {
      position = 1.0F;
    } else {
      // Cosine ease with a 900-unit half period: progress 0 gives 0, 450 gives 0.5 and 900 gives
      // 1, then it swings back. This makes the ring's alpha and radius breathe.
      position = ((float) 1 - (float) Math.cos(this.progress / 900.0F * Math.PI)) / (float) 2;
    }

    this.paint.setStyle(Paint.Style.STROKE);
    this.paint.setStrokeWidth(1.0F);
    this.paint.setColor(Color.argb((int) (255.0F * (0.14F + position * 0.14F)), 155, 175, 165));
    canvas.drawCircle(centerX, centerY, 180.0F * (0.96F + position * 0.07F), this.paint);
    this.paint.setColor(Color.argb(37, 199, 163, 151));
    canvas.drawCircle(centerX, centerY, 143.0F, this.paint);
    this.paint.setStyle(Paint.Style.FILL);
    if (this.reduceMotion) {
      position = 1.0F;
    } else {
      position = kotlin.ranges.RangesKt.coerceIn(this.progress / (float) 650, 0.0F, 1.0F);
    }

    // Damped spring that starts at 0, overshoots past 1 and settles near 1. It drives both an 18
    // dp upward slide and a scale from 0.78 to 1.
    float logo2 = this.reduceMotion ? 1.0F : (float) 1 - (float) Math.exp((-7 * position)) * (float) Math.cos((9 * position));
    canvas.save();
    canvas.translate(centerX, (1 - logo2) * 18 + (centerY - 79.5F));
    logo2 = 0.78F + 0.22F * logo2;
    canvas.scale(logo2, logo2);
    this.paint.setColor(Color.argb((int) (217.0F * position), 255, 255, 255));
    this.paint.setShadowLayer(24.0F, 0.0F, 12.0F, Color.argb((int) (46.0F * position), 114, 88, 77));
    canvas.drawRoundRect(new RectF(-52.0F, -52.0F, 52.0F, 52.0F), 31.0F, 31.0F, this.paint);
    this.paint.clearShadowLayer();
    canvas.save();
    RectF rect = new RectF(-45.0F, -45.0F, 45.0F, 45.0F);
    Path clipPath = new Path();
    clipPath.addRoundRect(rect, 24.0F, 24.0F, Path.Direction.CW);
    // Clips the bitmap to a 90 dp rounded square inside the 104 dp card. The inner restore undoes
    // only the clip; the next one undoes the translate and scale.
    canvas.clipPath(clipPath);
    this.paint.setAlpha((int) (255.0F * position));
    canvas.drawBitmap(this.logo, null, rect, this.paint);
    canvas.restore();
    canvas.restore();
    float titleProgress = this.easedProgress(650.0F, 340.0F);
    float taglineProgress = this.easedProgress(740.0F, 380.0F);
    // The title drops 8 dp into place as it fades in, and the English subtitle below reuses the
    // title's progress.
    drawSpacedText(this, centerX, canvas, "结绳记", 31.0F, (1 - titleProgress) * 8 + (29.0F + centerY), Color.rgb(51, 46, 42), titleProgress, 5.0F);
    drawSpacedText(this, centerX, canvas, "TIE · KNOT YOUR DAYS", 8.0F, centerY + 56.0F, Color.rgb(116, 108, 100), titleProgress, 2.5F);
    drawSpacedText(this, centerX, canvas, "把日子，结成清晰的脉络", 13.0F, (1 - taglineProgress) * 7 + (114.0F + centerY), Color.rgb(85, 77, 71), taglineProgress, 2.0F);

    this.paint.setColor(Color.rgb(154, 99, 86));
    this.paint.setAlpha((int) (taglineProgress * 183.6F));
    // With the canvas scaled by density, 1/scale dp is one physical pixel.
    this.paint.setStrokeWidth(1.0F / scale);
    float top = centerY + 86.0F;
    float left = centerX - 113.0F;
    float right = 113.0F + centerX;
    // The frame's edges draw one after another, each starting when the previous one ends: top at
    // 1120, right at 1270, bottom at 1360, left at 1510, finished at 1600.
    drawAnimatedLine(this, canvas, left, top, right, top, 1120.0F, 150.0F);
    float bottom = top + 45.0F;
    drawAnimatedLine(this, canvas, right, top, right, bottom, 1270.0F, 90.0F);
    drawAnimatedLine(this, canvas, left, bottom, right, bottom, 1360.0F, 150.0F);
    drawAnimatedLine(this, canvas, left, top, left, bottom, 1510.0F, 90.0F);
    this.paint.setAlpha(107);
    float dotsY = y - 48.0F;
    canvas.drawCircle(centerX - 25.0F, dotsY, 1.5F, this.paint);
    canvas.drawLine(centerX - 17.0F, dotsY, centerX + 17.0F, dotsY, this.paint);
    canvas.drawCircle(centerX + 25.0F, dotsY, 1.5F, this.paint);
    canvas.restore();
  }

  /**
   * Cubic ease-out over the window beginning at start. Halfway through gives 1 - 0.5³ = 0.875, and
   * with reduced motion the result is always 1.
   */
  public final float easedProgress(float start, float duration) {
    if (this.reduceMotion) {
      return 1.0F;
    } else {
      float normalized = kotlin.ranges.RangesKt.coerceIn((this.progress - start) / duration, 0.0F, 1.0F);
      return 1.0F - (float) Math.pow(1.0F - normalized, 3);
    }
  }

}
