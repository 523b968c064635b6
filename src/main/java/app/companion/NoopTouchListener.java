/*
 * A touch listener that never consumes an event: it returns false, so the view's normal touch
 * handling goes on.
 */
package app.companion;

import android.view.MotionEvent;
import android.view.View;

public final class NoopTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int ignored = CompanionView.DEFAULT_INDEX;
        return false;
    }
}
