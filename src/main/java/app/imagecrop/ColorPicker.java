/*
 * Lays out a fixed palette of color swatches in an evenly spread grid and marks the one equal to
 * the selected value. Each color gets a clickable frame holding an inner swatch view. The frames
 * are this group's children in palette order, and the inner views sit in swatchViews at the same
 * index, which refresh relies on. Clicks go to ClickHandler with their color, and setValue stores
 * a value and refreshes with animation. onMeasure chooses the column count that onLayout then
 * uses.
 */
package app.imagecrop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import Q.e_2;
import Q.f_2;
import androidx.dynamicanimation.animation.DynamicAnimation;
import app.collect.IndexUtils;
import app.collect.Lists;
import app.editor.FieldSetter;
import app.overlay.ClickHandler;
import app.glance.support.WidgetUtils;
import app.util.Intrinsics;

public final class ColorPicker extends ViewGroup {
    public static final List<String> colors = IndexUtils.listOf(new String[]{"#008BC2CC", "#FF6B6BCC", "#4ECDC4CC", "#FFE66DCC", "#95E1D3CC", "#F38181CC", "#AA96DACC", "#FCBAD3CC", "#A8D8EACC", "#FFAA5CCC"});
    /**
     * Holds the entries created by the last animated refresh. refresh and onDetachedFromWindow
     * call a() on each one and then empty the list.
     */
    public final ArrayList animations;
    public final FieldSetter callback;
    public int columns;
    public final ViewFactory density;
    public String selectedValue;
    public final ArrayList swatchViews;
    /**
     * Grid pitch of 52dp, used as both cell width and row height; each 44dp frame sits 4dp into
     * its cell.
     */
    public final int swatchSpacing;

    public ColorPicker(Context context, String initial, FieldSetter fieldSetter) {
        super(context);
        this.callback = fieldSetter;
        this.density = new ViewFactory(context);
        this.selectedValue = initial;
        this.swatchViews = new ArrayList();
        this.animations = new ArrayList();
        this.swatchSpacing = this.density.dpToPx(52);
        this.columns = 1;
        for (final String color : colors) {
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setContentDescription("颜色 " + color);
            frameLayout.setClickable(true);
            View view = new View(context);
            view.setBackground(ViewFactory.createBoxDrawable(this.density, WidgetUtils.parseHexColor(color), 18, null, 12));
            this.swatchViews.add(view);
            frameLayout.addView(view, new FrameLayout.LayoutParams(this.density.dpToPx((double) 36), this.density.dpToPx((double) 36), 17));
            frameLayout.setOnClickListener(new ClickHandler(this, 8, color));
            addView(frameLayout, new ViewGroup.LayoutParams(this.density.dpToPx((double) 44), this.density.dpToPx((double) 44)));
        }
        // The first refresh is not animated, so the initial selection appears at its final size.
        refresh(false);
    }

    /**
     * Restyles every frame and swatch from selectedValue. The selected frame gets a ring drawable
     * in #243236 and its swatch shrinks to 0.68, leaving room for the ring; the others get color 0
     * and full scale. A value that matches no palette entry leaves all swatches unselected.
     */
    public final void refresh(boolean animate) {
        ArrayList arrayList = this.animations;
        ArrayList pending = arrayList;
        int size = pending.size();
        int i = 0;
        while (i < size) {
            Object obj = pending.get(i);
            i++;
            ((e_2) obj).a();
        }
        // Clearing before the loop means the list only ever holds entries from this call.
        arrayList.clear();
        int index = 0;
        for (Object color : colors) {
            int next = index + 1;
            if (index < 0) {
                IndexUtils.throwIndexOverflow();
                throw null;
            }
            boolean selected = Intrinsics.areEqual((String) color, this.selectedValue);
            View childAt = getChildAt(index);
            childAt.setSelected(selected);
            childAt.setBackground(this.density.createDrawable(0, 22, Integer.valueOf(selected ? WidgetUtils.parseHexColor("#243236") : 0), 2));
            float scale = selected ? 0.68f : 1.0f;
            View view = (View) this.swatchViews.get(index);
            if (!animate) {
                view.setScaleX(scale);
                view.setScaleY(scale);
                index = next;
            } else {
                float stiffness = 519.8f;
                // The square root of stiffness 519.8 is about 22.8, so the ratio is 19 / 45.6,
                // about 0.417.
                float dampingRatio = 19.0f / (((float) 2) * ((float) Math.sqrt((double) 519.8f)));
                // Spring both scale axes towards the target size
                for (DynamicAnimation.ViewProperty property : (List<DynamicAnimation.ViewProperty>) Lists.listOf(DynamicAnimation.SCALE_X, DynamicAnimation.SCALE_Y)) {
                    e_2 springRunner = new e_2(view, property, scale);
                    f_2 springConfig = new f_2(scale);
                    double naturalFrequency = Math.sqrt(stiffness);
                    springConfig.a = naturalFrequency;
                    springConfig.c = false;
                    if (dampingRatio < 0.0f) {
                        throw new IllegalArgumentException("Damping ratio must be non-negative");
                    }
                    springConfig.b = dampingRatio;
                    springConfig.c = false;
                    springRunner.j = springConfig;
                    springRunner.d();
                    arrayList.add(springRunner);
                }
                index = next;
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Empties animations the same way refresh does before the view leaves the window.
        ArrayList arrayList = this.animations;
        ArrayList pending = arrayList;
        int size = pending.size();
        int i = 0;
        while (i < size) {
            Object obj = pending.get(i);
            i++;
            ((e_2) obj).a();
        }
        arrayList.clear();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childIndex = 0;
        int row = 0;
        while (childIndex < getChildCount()) {
            // The last row may hold fewer than columns, and its own count sets its gap.
            int inRow = Math.min(this.columns, getChildCount() - childIndex);
            int spacing = this.swatchSpacing;
            // Spreads the row across the full width. At density 1, width 300 and 5 per row, gap =
            // (300 - 5*52) / 4 = 10, so x = 62*column + 4. A row of one gets no gap and sits at
            // the left.
            double gap = inRow > 1 ? ((double) (getWidth() - (inRow * spacing))) / (inRow - 1) : 0.0;
            for (int column = 0; column < inRow; column++) {
                ViewFactory viewFactory = this.density;
                int x = ((int) ((spacing + gap) * column)) + viewFactory.dpToPx((double) 4);
                ViewFactory viewFactory2 = this.density;
                int y = (row * spacing) + viewFactory2.dpToPx((double) 4);
                getChildAt(childIndex + column).layout(x, y, viewFactory.dpToPx((double) 44) + x, viewFactory2.dpToPx((double) 44) + y);
            }
            childIndex += inRow;
            row++;
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        // Keeps at least one column even when the width is below one 52dp pitch, so the row count
        // below never divides by zero.
        this.columns = Math.max(1, size / this.swatchSpacing);
        // 1073741824 is MeasureSpec.EXACTLY, so every frame measures to exactly 44dp square.
        int childSpec = View.MeasureSpec.makeMeasureSpec(this.density.dpToPx((double) 44), 1073741824);
        int childCount = getChildCount();
        int index = 0;
        while (index < childCount) {
            View childAt = getChildAt(index);
            index++;
            childAt.measure(childSpec, childSpec);
        }
        // Rows = ceil(10 / columns). With 5 columns that gives 2 rows, wanting 104px at density 1,
        // which is then reconciled with the parent's height spec.
        setMeasuredDimension(size, View.resolveSize((int) Math.ceil(((double) getChildCount()) / this.columns) * this.swatchSpacing, heightMeasureSpec));
    }

    public final void setValue(String value) {
        this.selectedValue = value;
        refresh(true);
    }
}
