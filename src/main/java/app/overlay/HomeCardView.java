/*
 * A single custom view draws one of five small vector graphics, chosen by a kind code that each
 * constructor fixes. Kinds 0 and 1 draw a pair of diagonal strokes in the bottom-right corner,
 * kind 2 draws a cross icon, and kind 3 draws two divider lines for a picker. Kind 4 renders a
 * miniature calendar home screen from the theme preview's JSON settings. The static drawText and
 * drawCard helpers restyle the view's one shared Paint on every call, so each drawing step sets
 * the paint state it needs before use.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import app.collect.IndexUtils;
import app.collect.Lists;
import app.customization.ThemePreviewView;
import app.glance.support.WidgetUtils;
import app.imagecrop.BottomSheetDialog;
import app.imagecrop.ScrollPicker;
import app.picker.PickerUtils;
import app.theme.ThemeTokens;
import app.util.Intrinsics;

import cn.elrotro.tie.bridera.session.CarConnectionService;
import cn.elrotro.tie.bridera.ui.BrideRaActivity;

public final class HomeCardView extends View {

    /**
     * Set only by the constructors: 0 overlay controller, 1 activity, 2 bottom-sheet close icon, 3
     * scroll picker, 4 theme preview; onDraw switches on it.
     */
    public final int kind;
    /**
     * Holds whichever object the chosen kind reads from, and onDraw casts it to that type, so kind
     * and target must always be set as a matching pair.
     */
    public final Object target;
    /**
     * A Paint for every kind except 2, where it holds the BottomSheetDialog instead; kind 2
     * therefore builds its own Paint while drawing.
     */
    public final Object paint;

    /**
     * Draws an event card at (f, f2) with size f3 by f4 in the canvas's current units. With the
     * default homeSurfaceOpacity of 76, the fill alpha is 0.76 * 255, which truncates to 193.
     * Values below 18 are raised to 0.18, which gives an alpha of 45.
     */
    public static final void drawCard(HomeCardView homeCardView, ThemePreviewView themePreviewView, Canvas canvas, int i, String str, float f, float f2, float f3, float f4, int i2, String str2, String str3) {
        Paint paint = (Paint) homeCardView.paint;
        int opacity = (int) (kotlin.ranges.RangesKt.coerceIn(Math.max(0.18d, themePreviewView.data.optDouble("homeSurfaceOpacity", 76.0d) / 100.0d), 0.0d, 1.0d) * 255);
        paint.setColor(Color.argb(opacity, Color.red(i2), Color.green(i2), Color.blue(i2)));
        canvas.drawRoundRect(f, f2, f + f3, f2 + f4, 7.0f, 7.0f, paint);
        paint.setColor(i2);
        // An opaque 3-unit accent stripe is painted over the left edge of the translucent fill.
        canvas.drawRect(f, f2, f + 3.0f, f2 + f4, paint);
        TextPaint textPaint = new TextPaint(1);
        textPaint.setColor(i);
        textPaint.setTextSize(10.0f);
        textPaint.setTypeface(Typeface.create(Intrinsics.areEqual(str, "system") ? "sans-serif" : str, 1));
        // The wrap width is the card width less 17, with a floor of 1 so a very narrow card still
        // gets a valid layout. The extra spacing turns each line's pitch into about 14 units
        // whatever the font's own height.
        StaticLayout build = StaticLayout.Builder.obtain(str2, 0, str2.length(), textPaint, Math.max(1, (int) (f3 - 17.0f))).setIncludePad(false).setLineSpacing(14.0f - (textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent), 1.0f).build();
        canvas.save();
        canvas.translate(f + 10.0f, f2 + 7.0f);
        build.draw(canvas);
        canvas.restore();
        if (str3 != null) {
            // The subtitle sits 5 units below the wrapped title. Flags 1536 combine 512 and 1024
            // for regular weight and left alignment, and the alpha is 0.75 * 255, which truncates
            // to 191.
            drawText(i, homeCardView, str, canvas, str3, f + 10.0f, f2 + 7.0f + build.getHeight() + 5, 8.0f, Color.argb((int) (kotlin.ranges.RangesKt.coerceIn(0.75d, 0.0d, 1.0d) * 255), Color.red(i), Color.green(i), Color.blue(i)), 1536);
        }
    }

    // Flags: 256 uses the text color i, 512 draws regular instead of bold, 1024 aligns left instead of center.
    public static void drawText(int i, HomeCardView homeCardView, String str, Canvas canvas, String str2, float f, float f2, float f3, int i2, int i3) {
        // This changes the shared paint's color, size, typeface and alignment, and leaves them
        // changed for whoever uses the paint next.
        Paint paint = (Paint) homeCardView.paint;
        boolean z = (i3 & 512) == 0;
        boolean z2 = (i3 & 1024) == 0;
        paint.setColor((i3 & 256) != 0 ? i : i2);
        paint.setTextSize(f3);
        paint.setTypeface(Typeface.create(Intrinsics.areEqual(str, "system") ? "sans-serif" : str, z ? 1 : 0));
        paint.setTextAlign(z2 ? Paint.Align.CENTER : Paint.Align.LEFT);
        // Subtracting the negative top metric moves the baseline down, so f2 marks the top of the
        // text rather than its baseline.
        canvas.drawText(str2, f, f2 - paint.getFontMetrics().top, paint);
    }

    /**
     * Sets up the kind 0 view with a 1 dp round-capped stroke, sized through the controller's
     * service context.
     */
    public HomeCardView(OverlayController overlayController, Context context) {
        super(context);
        kind = 0;
        target = overlayController;
        Paint paint = new Paint(1);
        paint.setColor(-8878187);
        paint.setStrokeWidth(PickerUtils.dpToPixelsInt(overlayController.service, 1));
        paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint = paint;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        switch (kind) {
            case 0: {
                CarConnectionService service = ((OverlayController) target).service;
                float inset = PickerUtils.dpToPixelsInt(service, 7);
                // Both strokes run parallel from the bottom edge to the right edge: this one from
                // 15 dp to 7 dp inset, the next from 10 dp to 7 dp inset.
                canvas.drawLine((float) getWidth() - PickerUtils.dpToPixelsInt(service, 15), getHeight() - inset, getWidth() - inset, (float) getHeight() - PickerUtils.dpToPixelsInt(service, 15), (Paint) paint);
                canvas.drawLine((float) getWidth() - PickerUtils.dpToPixelsInt(service, 10), getHeight() - inset, getWidth() - inset, (float) getHeight() - PickerUtils.dpToPixelsInt(service, 10), (Paint) paint);
                break;
            }
            case 1:
                ((Paint) paint).setColor(isPressed() ? -1 : -1713904385);
                // Both lines end 5 dp from the right and bottom edges. The first spans 10 dp on
                // each axis and the second spans 5 dp.
                canvas.drawLine((getWidth() - PickerUtils.dpToPixels((BrideRaActivity) target, 5.0f)) - PickerUtils.dpToPixels((BrideRaActivity) target, 10.0f), getHeight() - PickerUtils.dpToPixels((BrideRaActivity) target, 5.0f), getWidth() - PickerUtils.dpToPixels((BrideRaActivity) target, 5.0f), (getHeight() - PickerUtils.dpToPixels((BrideRaActivity) target, 5.0f)) - PickerUtils.dpToPixels((BrideRaActivity) target, 10.0f), (Paint) paint);
                canvas.drawLine((getWidth() - PickerUtils.dpToPixels((BrideRaActivity) target, 5.0f)) - PickerUtils.dpToPixels((BrideRaActivity) target, 5.0f), getHeight() - PickerUtils.dpToPixels((BrideRaActivity) target, 5.0f), getWidth() - PickerUtils.dpToPixels((BrideRaActivity) target, 5.0f), (getHeight() - PickerUtils.dpToPixels((BrideRaActivity) target, 5.0f)) - PickerUtils.dpToPixels((BrideRaActivity) target, 5.0f), (Paint) paint);
                break;
            case 2: {
                // The icon is laid out on a 24-unit grid and scaled so the grid covers 18 dp.
                float fDpToPx = ((BottomSheetDialog) paint).dpConverter.dpToPx(18.0d) / 24.0f;
                canvas.save();
                float width = getWidth() - ((BottomSheetDialog) paint).dpConverter.dpToPx(18.0d);
                // The offsets place the 18 dp box flush against the right edge and centered
                // vertically.
                float height = (getHeight() - ((BottomSheetDialog) paint).dpConverter.dpToPx(18.0d)) / 2.0f;
                canvas.translate(width, height);
                canvas.scale(fDpToPx, fDpToPx);
                Paint paint = new Paint(1);
                paint.setColor(((ThemeTokens) target).inkSoft);
                paint.setStrokeWidth(2.0f);
                paint.setStrokeCap(Paint.Cap.ROUND);
                // The two diagonals span grid units 6 to 18 and cross to form an X.
                canvas.drawLine(18.0f, 6.0f, 6.0f, 18.0f, paint);
                canvas.drawLine(6.0f, 6.0f, 18.0f, 18.0f, paint);
                canvas.restore();
                break;
            }
            case 3:
                // These lines sit at one and two item heights below the second row, which frames
                // the third row; each is inset 4 dp from both sides.
                canvas.drawLine(((ScrollPicker) target).factory.dpToPx(4.0d), ((ScrollPicker) target).itemHeight * 2, getWidth() - ((ScrollPicker) target).factory.dpToPx(4.0d), ((ScrollPicker) target).itemHeight * 2, (Paint) paint);
                canvas.drawLine(((ScrollPicker) target).factory.dpToPx(4.0d), ((ScrollPicker) target).itemHeight * 3, getWidth() - ((ScrollPicker) target).factory.dpToPx(4.0d), ((ScrollPicker) target).itemHeight * 3, (Paint) paint);
                break;
            default:
                // Nothing is drawn until the preview has a style, because the weekday and card
                // colors rely on its accent and data.
                if (((ThemePreviewView) target).style != null) {
                    float f = getResources().getDisplayMetrics().density;
                    canvas.save();
                    // Scaling by the display density lets every coordinate below be given in dp.
                    // The width and height are divided by the same factor to match.
                    canvas.scale(f, f);
                    float width2 = getWidth() / f;
                    float height2 = getHeight() / f;
                    String strOptString = ((ThemePreviewView) target).data.optString("homeTextColor", "#243236");
                    int iParseHexColor = WidgetUtils.parseHexColor(strOptString);
                    String strOptString2 = ((ThemePreviewView) target).data.optString("fontFamily", "system");
                    drawText(iParseHexColor, this, strOptString2, canvas, "2026 · 第 33 周", width2 / 2, 12.0f, 14.0f, 0, 256);
                    drawText(iParseHexColor, this, strOptString2, canvas, "今年已走过 62%", width2 / 2, 32.0f, 8.0f, WidgetUtils.withAlpha(0.65d, iParseHexColor), 512);
                    drawText(iParseHexColor, this, strOptString2, canvas, "今", width2 - 28, 18.0f, 14.0f, ((ThemePreviewView) target).style.accent, 1024);
                    // A 34 dp gutter on the left is kept for the time column, and the rest is
                    // split into five day columns.
                    float contentWidth = width2 - 34;
                    float f2 = contentWidth / 5;
                    int i = 0;
                    for (Object obj : Lists.asList("一 11", "二 12", "三 13", "四 14", "五 15")) {
                        int i2 = i + 1;
                        if (i >= 0) {
                            // Each label is centered in its column. For example, a width of 334 dp
                            // gives columns 60 dp wide and centers at 64, 124, 184 and onward.
                            drawText(iParseHexColor, this, strOptString2, canvas, (String) obj, ((i + 0.5f) * f2) + 34, 62.0f, 9.0f, Color.argb((int) (kotlin.ranges.RangesKt.coerceIn(0.82d, 0.0d, 1.0d) * 255), Color.red(iParseHexColor), Color.green(iParseHexColor), Color.blue(iParseHexColor)), 512);
                            i = i2;
                        } else {
                            IndexUtils.throwIndexOverflow();
                            throw null;
                        }
                    }
                    // The divider is drawn by default, with its alpha set to the opacity
                    // percentage divided by 100 (55 by default).
                    if (((ThemePreviewView) target).data.optBoolean("homeDividerVisible", true)) {
                        String strOptString3 = ((ThemePreviewView) target).data.optString("homeDividerColor", "#B8C8C4");
                        int iParseHexColor2 = WidgetUtils.parseHexColor(strOptString3);
                        ((Paint) paint).setColor(WidgetUtils.withAlpha(((ThemePreviewView) target).data.optDouble("homeDividerOpacity", 55.0d) / 100.0d, iParseHexColor2));
                        ((Paint) paint).setStrokeWidth(1.0f);
                        // Only the header rule spans the full width; the grid below it starts at
                        // the 34 dp gutter.
                        canvas.drawLine(0.0f, 84.0f, width2, 84.0f, (Paint) paint);
                        for (int i3 = 1; i3 < 5; i3++) {
                            // The hour rows fall at 124, 164, 204 and 244 dp. Each vertical column
                            // line runs from the header rule to the bottom edge.
                            float f3 = (i3 * 40) + 84.0f;
                            canvas.drawLine(34.0f, f3, width2, f3, (Paint) paint);
                            float f4 = (i3 * f2) + 34;
                            canvas.drawLine(f4, 84.0f, f4, height2, (Paint) paint);
                        }
                    }
                    // The card positions and widths are fractions of the content width. With 300
                    // dp, the first card sits at x 46 and is 108 dp wide, and the second sits at x
                    // 220 and is 102 dp wide.
                    drawCard(this, (ThemePreviewView) target, canvas, iParseHexColor, strOptString2, (0.04f * contentWidth) + 34, 102.0f, 0.36f * contentWidth, 74.0f, WidgetUtils.parseHexColor("#2F8F87"), "晨间阅读与本周复盘", "08:00–09:00");
                    drawCard(this, (ThemePreviewView) target, canvas, iParseHexColor, strOptString2, (0.62f * contentWidth) + 34, 178.0f, contentWidth * 0.34f, 50.0f, WidgetUtils.parseHexColor("#EF7C79"), "傍晚跑步", null);
                    canvas.restore();
                    break;
                }
                break;
        }
    }

    /**
     * No Paint is created here, because the paint field takes the dialog whose dp converter sizes
     * the icon.
     */
    public HomeCardView(Activity activity, BottomSheetDialog bottomSheetDialog, ThemeTokens themeTokens) {
        super(activity);
        kind = 2;
        paint = bottomSheetDialog;
        target = themeTokens;
    }

    public HomeCardView(BrideRaActivity brideRaActivity) {
        super(brideRaActivity);
        kind = 1;
        target = brideRaActivity;
        Paint paint = new Paint(1);
        paint.setStrokeWidth(PickerUtils.dpToPixels(brideRaActivity, 1.2f));
        paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint = paint;
    }

    public HomeCardView(Context context, ThemePreviewView themePreviewView) {
        super(context);
        kind = 4;
        target = themePreviewView;
        this.paint = new Paint(1);
    }

    /**
     * The line color and 1-unit stroke are fixed when the view is built, so a later theme change
     * is not picked up.
     */
    public HomeCardView(Context context, ScrollPicker scrollPicker) {
        super(context);
        kind = 3;
        target = scrollPicker;
        Paint paint = new Paint();
        paint.setColor(scrollPicker.theme.hairline);
        paint.setStrokeWidth(scrollPicker.factory.dpToPx(1));
        this.paint = paint;
    }
}
