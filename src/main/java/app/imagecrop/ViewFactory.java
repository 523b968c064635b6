/*
 * Creates text views and rounded background drawables, sized in dp, for one Context. Every builder
 * funnels into createText for TextViews, createDrawable for GradientDrawables and dpToPx for unit
 * conversion. The static mask-taking methods reset selected arguments by bit before delegating.
 * The remaining methods are aliases that supply fixed defaults.
 */
package app.imagecrop;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.widget.TextView;

import app.util.Intrinsics;

public final class ViewFactory {
    /**
     * Supplies the display density for dpToPx and the context for each new TextView.
     */
    public final Context context;

    public ViewFactory(Context context) {
        super();
        Intrinsics.checkParameter("context", context);
        this.context = context;
    }

    /**
     * Bit 4 of mask drops the stroke color, so mask 4 yields a fill-only drawable; the stroke
     * width passed on is always 1dp.
     */
    public static GradientDrawable createBoxDrawable(ViewFactory viewFactory, int color, int cornerRadius, Integer strokeColor, int mask) {
        if ((mask & 4) != 0) {
            strokeColor = null;
        }
        return viewFactory.createDrawable(color, cornerRadius, strokeColor, 1);
    }

    /**
     * Mask bits reset arguments to defaults: 8 clears bold, 16 clears monospace and 32 clears
     * weight. Mask 24 therefore forces bold and monospace off but keeps any weight given.
     */
    public static TextView createTextView(ViewFactory viewFactory, String text, float textSize, int color, boolean bold, boolean monospace, Integer weight, int mask) {
        if ((mask & 8) != 0) {
            bold = false;
        }
        if ((mask & 16) != 0) {
            monospace = false;
        }
        if ((mask & 32) != 0) {
            weight = null;
        }
        return viewFactory.createText(text, textSize, color, bold, monospace, weight);
    }

    /**
     * cornerRadius and strokeWidth are in dp and converted here. With a null strokeColor no border
     * is set and strokeWidth is ignored.
     */
    public final GradientDrawable createDrawable(int color, int cornerRadius, Integer strokeColor, int strokeWidth) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(dpToPx(cornerRadius));
        if (strokeColor != null) {
            gradientDrawable.setStroke(dpToPx(strokeWidth), strokeColor.intValue());
        }
        return gradientDrawable;
    }

    /**
     * Multiplies by the display density and rounds to the nearest int: 23dp at density 2.75 is
     * 63.25, giving 63 px, and 8dp gives exactly 22.
     */
    public final int dpToPx(double d) {
        return kotlin.math.MathKt.roundToInt((double) this.context.getResources().getDisplayMetrics().density * d);
    }

    public final TextView createText(String text, float textSize, int color, boolean bold, boolean monospace, Integer weight) {
        Intrinsics.checkParameter("value", text);
        TextView textView = new TextView(this.context);
        textView.setText(text);
        textView.setTextSize(textSize);
        textView.setTextColor(color);
        // The family and the bold flag are applied first; a non-null weight then replaces this
        // typeface.
        textView.setTypeface(Typeface.create(monospace ? "monospace" : "sans-serif", bold ? Typeface.BOLD : Typeface.NORMAL));
        if (weight != null) {
            int intValue = weight.intValue();
            // From API 28 the numeric weight is applied directly. Older versions only offer bold
            // or normal, so 600 renders normal and 700 or more renders bold.
            if (Build.VERSION.SDK_INT >= 28) {
                textView.setTypeface(Typeface.create(textView.getTypeface(), intValue, false));
            } else {
                textView.setTypeface(Typeface.create(textView.getTypeface(), intValue >= 700 ? Typeface.BOLD : Typeface.NORMAL));
            }
        }
        return textView;
    }

    // The same builders under the names and argument lists other callers use.

    public static TextView createTextView$default(ViewFactory viewFactory, String text, float textSize, int color, boolean bold, boolean monospace, Integer weight, int mask) {
        return createTextView(viewFactory, text, textSize, color, bold, monospace, weight, mask);
    }

    public static TextView createText(ViewFactory viewFactory, String text, float textSize, int color, boolean bold, boolean monospace, Integer weight, int mask) {
        return createTextView(viewFactory, text, textSize, color, bold, monospace, weight, mask);
    }

    public static TextView text(ViewFactory viewFactory, String text, float textSize, int color, boolean bold, boolean monospace, Integer weight, int mask) {
        return createTextView(viewFactory, text, textSize, color, bold, monospace, weight, mask);
    }

    public static GradientDrawable createBoxDrawable$default(ViewFactory viewFactory, int color, int cornerRadius, Integer strokeColor, int mask) {
        return createBoxDrawable(viewFactory, color, cornerRadius, strokeColor, mask);
    }

    public static GradientDrawable createRoundedBackground(ViewFactory viewFactory, int color, int cornerRadius, Integer strokeColor, int mask) {
        return createBoxDrawable(viewFactory, color, cornerRadius, strokeColor, mask);
    }

    public static GradientDrawable roundRect(ViewFactory viewFactory, int color, int cornerRadius, Integer strokeColor, int mask) {
        return createBoxDrawable(viewFactory, color, cornerRadius, strokeColor, mask);
    }

    public static GradientDrawable roundedBackground(ViewFactory viewFactory, int color, int cornerRadius, Integer strokeColor, int mask) {
        return createBoxDrawable(viewFactory, color, cornerRadius, strokeColor, mask);
    }

    /**
     * The int argument widens to double and gets the same conversion as dpToPx.
     */
    public final int dp(int d) {
        return dpToPx(d);
    }

    public final int dp(double d) {
        return dpToPx(d);
    }

    /**
     * Treats its argument as dp and converts it with dpToPx.
     */
    public final int px(double d) {
        return dpToPx(d);
    }

    /**
     * strokeColor is a primitive int here, so this variant always draws a border.
     */
    public final GradientDrawable createOutline(int color, int cornerRadius, int strokeColor, int strokeWidth) {
        return createDrawable(color, cornerRadius, strokeColor, strokeWidth);
    }

    public final GradientDrawable createBoxDrawable(int color, int cornerRadius, Integer strokeColor) {
        return createDrawable(color, cornerRadius, strokeColor, 1);
    }

    /**
     * These fill-only variants pass strokeWidth 1, which createDrawable ignores because
     * strokeColor is null.
     */
    public final GradientDrawable createBoxDrawable(int color, int cornerRadius) {
        return createDrawable(color, cornerRadius, null, 1);
    }

    public final GradientDrawable roundedBackground(int color, int cornerRadius) {
        return createDrawable(color, cornerRadius, null, 1);
    }

    public final GradientDrawable box(int color, int cornerRadius) {
        return createDrawable(color, cornerRadius, null, 1);
    }

    public final GradientDrawable inputBackground(int color, int cornerRadius) {
        return createDrawable(color, cornerRadius, null, 1);
    }

    /**
     * These overloads fix monospace off and either leave the weight unset or leave bold off,
     * depending on which of bold or weight they take.
     */
    public final TextView createTextView(String text, float textSize, int color, boolean bold) {
        return createText(text, textSize, color, bold, false, null);
    }

    public final TextView createTextView(String text, float textSize, int color) {
        return createText(text, textSize, color, false, false, null);
    }

    public final TextView textView(String text, float textSize, int color) {
        return createText(text, textSize, color, false, false, null);
    }

    public final TextView text(String text, float textSize, int color) {
        return createText(text, textSize, color, false, false, null);
    }

    public final TextView createTextView(String text, float textSize, int color, Integer weight) {
        return createText(text, textSize, color, false, false, weight);
    }

    public final TextView textView(String text, float textSize, int color, Integer weight) {
        return createText(text, textSize, color, false, false, weight);
    }

    public final TextView text(String text, float textSize, int color, Integer weight) {
        return createText(text, textSize, color, false, false, weight);
    }

    public final TextView text(String text, float textSize, int color, boolean bold) {
        return createText(text, textSize, color, bold, false, null);
    }
}
