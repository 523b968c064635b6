/*
 * Debounces settling: each user scroll change posts the picker's settle task again 100 ms ahead,
 * pressing down cancels it, and lifting or cancelling a touch posts it again. A snap therefore
 * happens only after 100 ms with no scrolling and no finger down.
 */
package app.imagecrop;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scroll view that lets its picker snap to an item once scrolling and touching stop.
 */
public final class SettlingScrollView extends ScrollView {
    public final ScrollPicker picker;

    public SettlingScrollView(Context context, ScrollPicker picker) {
        super(context);
        this.picker = picker;
    }

    @Override
    public final void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);

        if (!this.picker.programmatic) {
            // Removing the task before posting keeps a single pending settle, so an ongoing fling
            // keeps pushing the snap back until scrolling stops.
            removeCallbacks(this.picker.settleTask);
            postDelayed(this.picker.settleTask, 100);
        }
    }
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            this.picker.touching = true;
            removeCallbacks(this.picker.settleTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            this.picker.touching = false;
            removeCallbacks(this.picker.settleTask);
            postDelayed(this.picker.settleTask, 100);
        }

        return super.onTouchEvent(ev);
    }
}
