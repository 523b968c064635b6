/*
 * Builds a wheel-style picker: a vertical list of text rows inside a 220dp scroll view. The rows
 * are padded by two row heights above and below, so that row i sits in the middle of the five
 * visible rows when scrolled to i times the row height. A user scroll schedules a settle task
 * through SettlingScrollView; settling rounds the offset to the nearest row, snaps there, and
 * restyles and reports the row if the selection changed. The programmatic flag brackets scrolls
 * made by code so they schedule no further settle, and touching holds off settling while a finger
 * is down.
 */
package app.imagecrop;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.ranges.RangesKt;
import app.collect.IndexUtils;
import app.collect.CollectionsKt;
import app.function.Callback;
import app.overlay.HomeCardView;
import kotlin.math.MathKt;
import app.theme.ThemeTokens;

public final class ScrollPicker extends FrameLayout {
    public final ThemeTokens theme;
    public final Callback listener;
    public final ViewFactory factory;
    public final int itemHeight;
    public final LinearLayout content;
    public final ArrayList itemViews;
    public List items;
    public int selectedIndex;
    public boolean touching;
    public boolean programmatic;
    public final ScrollSettleTask settleTask;
    public final SettlingScrollView scrollView;

    public ScrollPicker(Activity activity, ThemeTokens theme, ArrayList items, int initialIndex, Callback listener) {
        super(activity);
        this.theme = theme;
        this.listener = listener;
        this.factory = new ViewFactory(activity);
        this.itemHeight = this.factory.dpToPx(44);
        this.items = CollectionsKt.toList(items);
        // The initial index is clamped into the list, e.g. 7 with five items becomes 4.
        this.selectedIndex = RangesKt.coerceIn(initialIndex, 0, IndexUtils.lastIndex(this.items));
        this.itemViews = new ArrayList();
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(1);
        content.setPadding(0, this.itemHeight * 2, 0, this.itemHeight * 2);
        this.content = content;
        this.settleTask = new ScrollSettleTask(this, 0);
        SettlingScrollView scrollView = new SettlingScrollView(activity, this);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.addView(this.content);
        scrollView.setOverScrollMode(2);
        this.scrollView = scrollView;
        addView(this.scrollView, new FrameLayout.LayoutParams(-1, this.factory.dpToPx(220)));
        addView(new HomeCardView(activity, this), new FrameLayout.LayoutParams(-1, this.factory.dpToPx(220)));
        populate();
        // The first scroll to the selected row is posted so that it runs after layout, when the
        // scroll view can actually move.
        post(new ScrollSettleTask(this, 1));
    }

    // Snaps to the nearest item and reports a changed selection.
    public static void settle(ScrollPicker picker) {
        if (picker.touching) {
            return;
        }
        int maxIndex = IndexUtils.lastIndex(picker.items);
        int itemHeight = picker.itemHeight;
        // Worked example: scrollY 100 with 44px rows gives 2.27, which rounds to row 2 and snaps
        // to offset 88.
        int index = RangesKt.coerceIn(MathKt.roundToInt((double) picker.scrollView.getScrollY() / itemHeight), 0, maxIndex);
        // Setting programmatic keeps the snap's own onScrollChanged from posting yet another
        // settle.
        picker.programmatic = true;
        picker.scrollView.scrollTo(0, index * itemHeight);
        picker.programmatic = false;
        // The listener hears only real changes, so a settle that lands on the current row is
        // silent.
        if (index != picker.selectedIndex) {
            picker.selectedIndex = index;
            picker.updateSelection();
            picker.listener.handle(index);
        }
    }

    public final void populate() {
        this.content.removeAllViews();
        this.itemViews.clear();
        // Each row is a centred single-line text of fixed height, so row i starts at i times
        // itemHeight inside the padding, which matches the snap arithmetic.
        for (String item : (List<String>) this.items) {
            TextView text = ViewFactory.createTextView(this.factory, item, 16f, this.theme.inkMute, false, false, null, 56);
            text.setGravity(17);
            text.setMaxLines(1);
            this.itemViews.add(text);
            this.content.addView(text, new LinearLayout.LayoutParams(-1, this.itemHeight));
        }
        updateSelection();
    }

    public final void updateSelection() {
        int index = 0;
        Iterator iterator = this.itemViews.iterator();
        while (iterator.hasNext()) {
            int index2 = index + 1;
            if (index < 0) {
                IndexUtils.throwIndexOverflow();
                throw null;
            }
            TextView view = (TextView) iterator.next();
            // The selected row is drawn at 18sp, bold and in the main ink; all other rows are at
            // 16sp in the muted colour.
            view.setTextColor(index == this.selectedIndex ? this.theme.ink : this.theme.inkMute);
            view.setTextSize(index == this.selectedIndex ? 18f : 16f);
            view.setTypeface(Typeface.create("sans-serif", index == this.selectedIndex ? 1 : 0));
            view.setSelected(index == this.selectedIndex);
            index = index2;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // A pending settle is dropped on detach so it cannot run against a detached picker.
        this.scrollView.removeCallbacks(this.settleTask);
        super.onDetachedFromWindow();
    }
}
