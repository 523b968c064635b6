/*
 * Draws a soft two-spot glow that fades out toward every edge. Two radial gradients, centred 28%
 * and 74% across and 58% down, are painted into an offscreen layer, each fading from a colour
 * picked by the dark flag to transparent. Horizontal and vertical masks are then applied with
 * DST_IN, and the layer is merged onto the canvas.
 */
package app.companion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

import app.collect.IndexUtils;
import app.core.Pair2;
import app.util.ParamChecks;

import java.util.Iterator;
import java.util.List;

public final class GradientFadeView extends View {
    public final boolean dark;
    public final Paint paint;

    public GradientFadeView(Context context, boolean dark) {
        super(context);
        this.dark = dark;
        // Flag 1 is anti-aliasing; this one paint is reused on every draw, so onDraw clears its
        // xfermode and shader before returning.
        this.paint = new Paint(1);
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        ParamChecks.checkParameterNotNull("canvas", canvas);
        // The offscreen layer makes the DST_IN masks below cut only this glow, not whatever was
        // drawn beneath the view.
        int saveLayer = canvas.saveLayer(0.0f, 0.0f, getWidth(), getHeight(), null);
        List stops = IndexUtils.listOf(new Pair2(Float.valueOf(0.28f), Integer.valueOf(this.dark ? 1716731195 : -1711679029)), new Pair2(Float.valueOf(0.74f), Integer.valueOf(this.dark ? 1714308706 : -1713772033)));
        Paint paint = this.paint;
        // Width 1000 gives radius 470, so spots centred at 280 and 740 overlap in the middle.
        float radius = getWidth() * 0.47f;
        Iterator it = stops.iterator();
        while (it.hasNext()) {
            Pair2 pair = (Pair2) it.next();
            float position = ((Number) pair.first).floatValue();
            int[] colors = {((Number) pair.second).intValue(), 0};
            float centerX = position * getWidth();
            float centerY = getHeight() * 0.58f;
            Shader.TileMode tileMode = Shader.TileMode.CLAMP;
            paint.setShader(new RadialGradient(centerX, centerY, radius, colors, (float[]) null, tileMode));
            canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), paint);
        }
        // Fade the glow out towards all four edges.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Mask alpha is zero at the edges and full between 18% and 82%; width 1000 ramps over
        // 0–180 and 820–1000.
        int[] maskColors = {0, -1, -1, 0};
        float[] maskStops = {0.0f, 0.18f, 0.82f, 1.0f};
        float maskWidth = getWidth();
        Shader.TileMode tileMode2 = Shader.TileMode.CLAMP;
        paint.setShader(new LinearGradient(0.0f, 0.0f, maskWidth, 0.0f, maskColors, maskStops, tileMode2));
        canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), paint);
        // The second pass multiplies in the vertical fade, so corners fade on both axes.
        paint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, getHeight(), maskColors, maskStops, tileMode2));
        canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), paint);
        // Without this reset the next frame's radial draws would use DST_IN and erase instead of
        // paint.
        paint.setXfermode(null);
        paint.setShader(null);
        canvas.restoreToCount(saveLayer);
    }
}
