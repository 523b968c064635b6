/*
 * Dims a view while it is pressed and restores its earlier alpha when the press ends, is cancelled
 * or moves outside the view. The alpha seen at ACTION_DOWN is saved in the holder so the later
 * restore uses it. Every path returns false, so the view's own touch and click handling still
 * runs, and disabled views are left untouched.
 */
package app.imagecrop;

import P2.o_2;

import android.view.MotionEvent;
import android.view.View;

public final class PressAlphaTouchListener implements View.OnTouchListener {
    public final float pressedAlpha;
    public final o_2 holder;

    public PressAlphaTouchListener(o_2 touchState, float pressedAlpha) {
        this.pressedAlpha = pressedAlpha;
        this.holder = touchState;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.isEnabled()) {
            int actionMasked = motionEvent.getActionMasked();
            o_2 touchState = this.holder;
            // Actions 0 to 3 are DOWN, UP, MOVE and CANCEL; any other action returns without
            // changing alpha.
            if (actionMasked != 0) {
                if (actionMasked != 1) {
                    if (actionMasked != 2) {
                        if (actionMasked != 3) {
                            return false;
                        }
                    } else {
                        // A move that stays inside the view keeps the dimmed alpha; leaving the
                        // view restores it, and moving back in does not dim again.
                        if (!(motionEvent.getX() < 0.0f) && !(motionEvent.getY() < 0.0f) && !(motionEvent.getX() > ((float) view.getWidth())) && !(motionEvent.getY() > ((float) view.getHeight()))) {
                            return false;
                        }
                        view.setAlpha(touchState.a);
                        return false;
                    }
                }
                view.setAlpha(touchState.a);
            } else {
                touchState.a = view.getAlpha();
                // For example, alpha 1.0 and pressedAlpha 0.5 give 0.5 while pressed, then 1.0 on
                // release.
                view.setAlpha(this.pressedAlpha * touchState.a);
            }
        }
        return false;
    }
}
