/*
 * Restores a scroll position, then gives focus back to one EditText in a container, found by its
 * content description. run() scrolls first, then walks the EditTexts that
 * CheckInView.collectEditTexts gathers. On the first match it requests focus and places the
 * cursor. With a null description no field matches, so only the scroll happens.
 */
package app.companion;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import kotlin.ranges.RangesKt;
import app.util.Checks;

import java.util.Iterator;

public final class FieldFocusTask implements Runnable {

    public final ScrollView scrollView;

    public final int scrollY;

    public final LinearLayout container;
    public final CharSequence description;
    public final int cursor;

    public FieldFocusTask(ScrollView scrollView, int i, LinearLayout linearLayout, CharSequence charSequence, int i2) {
        this.scrollView = scrollView;
        this.scrollY = i;
        this.container = linearLayout;
        this.description = charSequence;
        this.cursor = i2;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.scrollY);
        Iterator it = CheckInView.collectEditTexts(this.container).iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            EditText editText = (EditText) next;
            CharSequence charSequence = this.description;
            if (charSequence != null && Checks.areEqual(editText.getContentDescription(), charSequence)) {
                EditText editText2 = (EditText) next;
                if (editText2 != null) {
                    editText2.requestFocus();
                    int length = editText2.length();
                    int i = this.cursor;
                    // The cursor is clamped to the current text: a stored 12 on a 5-character
                    // field selects position 5, and a negative value selects 0.
                    editText2.setSelection(RangesKt.coerceIn(i, 0, length));
                    return;
                }
                return;
            }
        }
    }
}
