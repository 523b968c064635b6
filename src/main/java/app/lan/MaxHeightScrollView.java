/*
 * Scroll view whose height is capped at 85% of the screen height. onMeasure swaps in an AT_MOST
 * spec (Integer.MIN_VALUE), so on a 2000-pixel screen it is at most 1700 pixels tall.
 */
package app.lan;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

public final class MaxHeightScrollView extends ScrollView {
    @Override // android.widget.ScrollView, android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int) (getResources().getDisplayMetrics().heightPixels * 0.85d), Integer.MIN_VALUE));
    }

    public MaxHeightScrollView(Context context) {
        super(context);
    }
}
