/*
 * Lays out one or two children side by side, or stacks the second below the first when they do not
 * fit in one row. onMeasure measures the children, sets stacked and computes the height. onLayout
 * reads stacked, so it relies on Android running measure before layout. The gaps are 6dp between
 * the children in a row and 2dp below the first child when stacked.
 */
package app.knots;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class PairLayout extends ViewGroup {
    public final TaskCardBuilder presenter;
    public boolean stacked;

    public PairLayout(TaskCardBuilder taskCardBuilder, Context context) {
        super(context);
        this.presenter = taskCardBuilder;
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        View first = getChildAt(0);
        // In a row the first child is centered vertically; when stacked it sits at the top.
        int top = this.stacked ? 0 : (getHeight() - first.getMeasuredHeight()) / 2;
        first.layout(0, top, first.getMeasuredWidth(), first.getMeasuredHeight() + top);
        if (getChildCount() > 1) {
            View second = getChildAt(1);
            // The second child starts 6dp after the first child in a row, or at the left edge when
            // stacked.
            int childLeft = this.stacked ? 0 : first.getMeasuredWidth() + this.presenter.viewFactory.dpToPx(6);
            int childTop;
            if (this.stacked) {
                childTop = first.getMeasuredHeight() + this.presenter.viewFactory.dpToPx(2);
            } else {
                int freeHeight = getHeight() - second.getMeasuredHeight();
                // 2dp is added before halving, which moves the second child down by about 1dp.
                // Example with 2dp as 4px: height 40 and a child 20 tall give (4 + 20) / 2 = 12.
                childTop = (this.presenter.viewFactory.dpToPx(2) + freeHeight) / 2;
            }
            second.layout(childLeft, childTop, second.getMeasuredWidth() + childLeft, second.getMeasuredHeight() + childTop);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        // The first child gets at most the width minus 6dp, floored at 0, with unbounded height.
        // Integer.MIN_VALUE is the AT_MOST mode and 0 is UNSPECIFIED.
        getChildAt(0).measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, size - this.presenter.viewFactory.dpToPx(6)), Integer.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(0, 0));
        if (getChildCount() > 1) {
            // The second child may use the full width, since it may end up on its own line.
            getChildAt(1).measure(View.MeasureSpec.makeMeasureSpec(size, Integer.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(0, 0));
        }
        // Stack the second child below the first when both do not fit side by side.
        boolean wraps = getChildCount() > 1 && getChildAt(0).getMeasuredWidth() + this.presenter.viewFactory.dpToPx(6) + getChildAt(1).getMeasuredWidth() > size;
        this.stacked = wraps;
        int measuredHeight = getChildAt(0).getMeasuredHeight();
        // The 2dp gap is counted in the second child's height in both modes.
        int measuredHeight2 = getChildCount() > 1 ? getChildAt(1).getMeasuredHeight() + this.presenter.viewFactory.dpToPx(2) : 0;
        // The width always equals the spec size. Example with 2dp as 4px: children 30 and 20 tall
        // give 30 + 24 = 54 when stacked, and max(30, 24) = 30 in a row.
        setMeasuredDimension(size, this.stacked ? measuredHeight + measuredHeight2 : Math.max(measuredHeight, measuredHeight2));
    }
}
