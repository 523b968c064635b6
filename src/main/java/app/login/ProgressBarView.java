/*
 * Draws a thin rounded bar with a full-width track in the theme hairline colour. Over it goes a
 * fill in progressColor whose width is progress times the view width.
 */
package app.login;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.imagecrop.ViewFactory;
import app.util.Intrinsics;

public final class ProgressBarView extends View {
    public final AuthView state;
    /**
     * Fraction of the width to fill, so 0.25 on a 400px view fills 100px; it is not clamped, and
     * setting it does not redraw the view.
     */
    public float progress;
    public int progressColor;
    public final Paint paint;

    public ProgressBarView(AuthView authView, Activity activity) {
        super(activity);
        this.state = authView;
        this.progressColor = authView.theme.sage;
        // Paint flag 1 is ANTI_ALIAS_FLAG.
        this.paint = new Paint(1);
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter("canvas", canvas);
        AuthView authView = this.state;
        this.paint.setColor(authView.theme.hairline);
        float width = getWidth();
        float height = getHeight();
        ViewFactory dimenHelper = authView.formFactory;
        // Both the track and the fill use a 2dp corner radius.
        canvas.drawRoundRect(0.0f, 0.0f, width, height, dimenHelper.dpToPx(2), dimenHelper.dpToPx(2), this.paint);
        this.paint.setColor(this.progressColor);
        float f = this.progress;
        canvas.drawRoundRect(0.0f, 0.0f, getWidth() * f, getHeight(), dimenHelper.dpToPx(2), dimenHelper.dpToPx(2), this.paint);
    }
}
