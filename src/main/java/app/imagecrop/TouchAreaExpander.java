/*
 * On every layout change, grows the target's hit rectangle by 8dp on each side and installs it as
 * the parent's TouchDelegate, so taps just outside a small target still reach it.
 */
package app.imagecrop;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.FrameLayout;

public final class TouchAreaExpander implements View.OnLayoutChangeListener {
    public final FrameLayout target;
    public final MediaPickerView owner;
    public final FrameLayout parent;

    public TouchAreaExpander(FrameLayout target, MediaPickerView owner, FrameLayout parent) {
        this.target = target;
        this.owner = owner;
        this.parent = parent;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Rect clip = new Rect();
        target.getHitRect(clip);
        ViewFactory viewFactory = owner.viewFactory;
        int horizontal = viewFactory.dpToPx(8);
        viewFactory = owner.viewFactory;
        int vertical = viewFactory.dpToPx(8);
        // Negative insets enlarge the rectangle. Rebuilding it on each layout keeps the delegate
        // aligned with the target's current position.
        clip.inset(-horizontal, -vertical);
        TouchDelegate delegate = new TouchDelegate(clip, target);
        parent.setTouchDelegate(delegate);
    }
}
