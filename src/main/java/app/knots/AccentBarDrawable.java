/*
 * Draws the gradient background and, when an accent color is set, a colored strip along the left
 * edge. The strip is clipped to a rounded rectangle that matches the drawable's bounds, so it
 * follows the corners. The presenter's view factory converts each dp size to pixels.
 */
package app.knots;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

import app.imagecrop.ViewFactory;

public final class AccentBarDrawable extends GradientDrawable {
    /**
     * Color int for the strip; null skips the path and clip work entirely and leaves only the
     * gradient.
     */
    public final Integer accent;
    public final TaskCardBuilder presenter;
    /**
     * Corner radius in dp, converted with dpToPx on every draw call.
     */
    public final int radius;

    public AccentBarDrawable(Integer num, TaskCardBuilder taskCardBuilder, int i) {
        this.accent = num;
        this.presenter = taskCardBuilder;
        this.radius = i;
    }

    @Override
    public final void draw(Canvas canvas) {
        ViewFactory viewFactory;
        viewFactory = this.presenter.viewFactory;
        P2.i_2.f("canvas", canvas);
        super.draw(canvas);
        Integer num = this.accent;
        if (num != null) {
            Path path = new Path();
            path.addRoundRect(new RectF(getBounds()), viewFactory.dpToPx(this.radius), viewFactory.dpToPx(this.radius), Path.Direction.CW);
            // save and restore scope the clip to the strip, so later drawing on this canvas is not
            // clipped.
            canvas.save();
            canvas.clipPath(path);
            // Paints a 4dp accent strip along the left edge, clipped to the rounded shape.
            float left = getBounds().left;
            float top = getBounds().top;
            float right = (float) getBounds().left + viewFactory.dpToPx(4);
            float bottom = getBounds().bottom;
            Paint paint = new Paint();
            paint.setColor(num.intValue());
            canvas.drawRect(left, top, right, bottom, paint);
            canvas.restore();
        }
    }
}
