/*
 * Draws and drives the track of a ValueSlider without holding a value of its own. It reads the
 * value, colours and the disabled and tracking flags from the slider, calls updateViews while
 * dragging, and calls commit on release and on accessibility actions. A drag position is the x
 * where the touch began plus the raw-x movement since then, and positions map linearly onto 0..100
 * percent across the view's width.
 */
package app.imagecrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import kotlin.ranges.RangesKt;

public final class SliderView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float touchStartX;
    public float touchStartRawX;
    public final ValueSlider valueSlider;

    public SliderView(Context context, ValueSlider valueSlider) {
        super(context);
        this.valueSlider = valueSlider;
    }

    /**
     * Example: x 150 on a 300px view gives 50. An x beyond either edge is clamped first, and
     * max(1, width) avoids dividing by zero before layout.
     */
    public final int positionToValue(float x) {
        float clamped = RangesKt.coerceIn(x, 0f, (float) getWidth());
        return ValueSlider.roundToPercent((double) clamped / Math.max(1, getWidth()) * 100);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        ValueSlider valueSlider = this.valueSlider;
        float trackThickness = valueSlider.factory.dpToPx(7);
        // The fill and the thumb end at value percent of the width, e.g. 40% of 300px is 120px.
        float fillEnd = getWidth() * valueSlider.value / 100f;
        Paint.Style style = Paint.Style.FILL;
        Paint paint = this.paint;
        paint.setStyle(style);
        paint.setColor(valueSlider.trackColor);
        // A full-width rounded bar in the track colour is drawn first, then overdrawn up to the
        // thumb in the accent colour. The thickness serves as both the half-height and the corner
        // radius.
        canvas.drawRoundRect(0f, centerY - trackThickness, getWidth(), centerY + trackThickness, trackThickness, trackThickness, paint);
        paint.setColor(valueSlider.accentColor);
        canvas.drawRoundRect(0f, centerY - trackThickness, fillEnd, centerY + trackThickness, trackThickness, trackThickness, paint);
        // -1 is opaque white: a white 14dp disc is drawn, then an accent ring is stroked at radius
        // 12dp on top of it.
        paint.setColor(-1);
        canvas.drawCircle(fillEnd, centerY, valueSlider.factory.dpToPx(14), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(valueSlider.factory.dpToPx(4));
        paint.setColor(valueSlider.accentColor);
        canvas.drawCircle(fillEnd, centerY, valueSlider.factory.dpToPx(12), paint);
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Reporting the view as a SeekBar with a 0..100 range lets accessibility services present
        // it as a slider.
        info.setClassName("android.widget.SeekBar");
        ValueSlider valueSlider = this.valueSlider;
        info.setEnabled(!valueSlider.disabled);
        info.setRangeInfo(AccessibilityNodeInfo.RangeInfo.obtain(0, 0f, 100f, valueSlider.value));
        if (!valueSlider.disabled) {
            info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS);
            info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
            info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
        }
    }

    @Override
    public final boolean performAccessibilityAction(int action, Bundle args) {
        ValueSlider valueSlider = this.valueSlider;
        if (!valueSlider.disabled) {
            Integer num;
            if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
                // Scroll actions step by one percent; commit clamps the result, so a step past 0
                // or 100 stays at the end.
                num = valueSlider.value + 1;
            } else if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
                num = valueSlider.value - 1;
            } else if (action == AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS.getId() && args != null) {
                num = ValueSlider.roundToPercent(args.getFloat("android.view.accessibility.action.ARGUMENT_PROGRESS_VALUE"));
            } else {
                num = null;
            }
            if (num != null) {
                valueSlider.commit(num);
                // 4 is the view-selected event type, which tells services about the new value.
                sendAccessibilityEvent(4);
                return true;
            }
        }
        return super.performAccessibilityAction(action, args);
    }

    @Override
    public final boolean performClick() {
        // Returns true whether or not a click listener handled the click.
        super.performClick();
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        ValueSlider valueSlider = this.valueSlider;
        if (valueSlider.disabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (valueSlider.tracking) {
                    // Example: a start x of 100 with raw x moving from 400 to 460 gives a final
                    // position of 160.
                    float x = (this.touchStartX + event.getRawX()) - this.touchStartRawX;
                    int releasedValue = positionToValue(x);
                    valueSlider.tracking = false;
                    // Parents may intercept touches again now that the drag is over.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    valueSlider.commit(releasedValue);
                    // Only a real lift (1, ACTION_UP) counts as a click, not a cancel.
                    if (event.getActionMasked() == 1) {
                        super.performClick();
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (valueSlider.tracking) {
                    int draggedValue = positionToValue((this.touchStartX + event.getRawX()) - this.touchStartRawX);
                    // While dragging, only the views update; listeners are notified once, on
                    // release.
                    valueSlider.updateViews(draggedValue);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
        // Touch down: start tracking from the touched position.
        valueSlider.tracking = true;
        // The start x is clamped to the view, so a touch slightly past an edge starts at 0 or 100.
        this.touchStartX = RangesKt.coerceIn(event.getX(), 0f, (float) getWidth());
        this.touchStartRawX = event.getRawX();
        // Keeps parents such as a scroll view from taking over the gesture mid-drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        valueSlider.updateViews(positionToValue(this.touchStartX));
        return true;
    }
}
