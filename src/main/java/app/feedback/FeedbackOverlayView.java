/*
 * FrameLayout that paints a solid bar in the given color along its left edge, on top of whatever
 * its superclass draws.
 */
package app.feedback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;

public final class FeedbackOverlayView extends FrameLayout {
    public final Paint paint;
    public final FeedbackView screen;

    public FeedbackOverlayView(int i, FeedbackView feedbackView, Context context) {
        super(context);
        this.screen = feedbackView;
        Paint paint = new Paint();
        paint.setColor(i);
        this.paint = paint;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        P2.i_2.f("canvas", canvas);
        super.onDraw(canvas);
        // The bar spans from x 0 to dimens.dp(3) and the full current height, so it follows size
        // changes on every draw.
        canvas.drawRect(0.0F, 0.0F, this.screen.dimens.dp(3), getHeight(), this.paint);
    }
}
