/*
 * Colours are read from the theme once, in the constructor. Drawing rotates the canvas about the
 * bottom centre, draws the same square twice (fill, then outline) and restores the canvas.
 */
package app.drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.theme.ThemeTokens;

/** The quick-create card's pointer: a square in the card's colours turned by 45 degrees, its top half showing. */
public final class BadgeView extends View {
    public final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BadgeView(Context context, ThemeTokens theme) {
        super(context);
        fill.setColor(theme.parchmentSoft);
        stroke.setColor(theme.hairline);
        stroke.setStyle(Paint.Style.STROKE);
        // One density unit gives an outline 1dp wide in pixels.
        stroke.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = getWidth() / 2f;
        // The save/restore pair keeps the rotation from affecting anything drawn after this view.
        canvas.save();
        // The pivot is the bottom-centre point, which is also the square's centre, so the
        // diamond's bottom half lies below the view and is clipped.
        canvas.rotate(45f, half, getHeight());
        // The side is width/√2, so the rotated diagonal spans the full width. For example, a 20px
        // view gets a side of about 14.14px.
        float side = (float) (getWidth() / Math.sqrt(2.0));
        canvas.drawRect(half - side / 2, getHeight() - side / 2, half + side / 2, getHeight() + side / 2, fill);
        // The outline is drawn after the fill so that it stays on top.
        canvas.drawRect(half - side / 2, getHeight() - side / 2, half + side / 2, getHeight() + side / 2, stroke);
        canvas.restore();
    }
}
