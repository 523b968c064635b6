/*
 * Draws a pill-shaped bar in two passes within onDraw: a translucent white track across the whole
 * view, then a yellow fill whose width is the view's width scaled by progress, fixed at
 * construction.
 */
package app.invite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** The invite progress bar: a rounded track filled to progress (0 to 1) toward the next milestone. */
public final class MilestoneProgressView extends View {
    public final double progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MilestoneProgressView(Context context, double progress) {
        super(context);
        this.progress = progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height as the corner radius makes both ends fully round; a progress of 0.5 on a
        // 200px-wide view fills 100px.
        float radius = getHeight() / 2f;
        paint.setColor(Color.argb(64, 255, 255, 255));
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        paint.setColor(Color.parseColor("#FFD166"));
        canvas.drawRoundRect(0, 0, (float) (getWidth() * progress), getHeight(), radius, radius, paint);
    }
}
