/*
 * Turns free horizontal scrolling into page steps for its LauncherView. A touch down records the
 * start position and time and cancels any pending settle. Every scroll change re-arms the settle
 * task 180 ms later, and a touch up either posts a page flip or settles after 100 ms.
 * Accessibility scroll actions move one page at a time.
 */
package app.bridera;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import app.dispatch.DispatchRunnable;
import app.util.Intrinsics;
import cn.elrotro.tie.bridera.ui.BrideRaActivity;

public final class PagerScrollView extends HorizontalScrollView {
    public float touchStartX;
    public long touchStartTime;
    public final LauncherView launcherView;

    public PagerScrollView(BrideRaActivity brideRaActivity, LauncherView launcherView) {
        super(brideRaActivity);
        this.launcherView = launcherView;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter("event", motionEvent);
        // The start is recorded here as well, because a child tile may consume the down event, in
        // which case onTouchEvent would not see it.
        if (motionEvent.getActionMasked() == 0) {
            this.touchStartX = motionEvent.getX();
            this.touchStartTime = motionEvent.getEventTime();
            this.launcherView.handler.removeCallbacks(this.launcherView.settleTask);
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public final void onScrollChanged(int i, int i2, int i3, int i4) {
        super.onScrollChanged(i, i2, i3, i4);
        DispatchRunnable dispatchRunnable = this.launcherView.settleTask;
        Handler handler = this.launcherView.handler;
        if (this.launcherView.pageWidth > 0) {
            handler.removeCallbacks(dispatchRunnable);
            // Debounced: each scroll change restarts the 180 ms wait, so settling runs only after
            // scrolling has paused.
            handler.postDelayed(dispatchRunnable, 180L);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        DispatchRunnable dispatchRunnable = this.launcherView.settleTask;
        Handler handler = this.launcherView.handler;
        Intrinsics.checkNotNullParameter("event", motionEvent);
        boolean zOnTouchEvent = super.onTouchEvent(motionEvent);
        int actionMasked = motionEvent.getActionMasked();
        // 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL; any other action returns the
        // superclass result unchanged.
        if (actionMasked == 0) {
            handler.removeCallbacks(dispatchRunnable);
            this.touchStartX = motionEvent.getX();
            this.touchStartTime = motionEvent.getEventTime();
        } else if (actionMasked != 1) {
            if (actionMasked != 3) {
                return zOnTouchEvent;
            }
            handler.removeCallbacks(dispatchRunnable);
            handler.postDelayed(dispatchRunnable, 100L);
        } else {
            // For example, on a 1000px-wide view a 200px swipe in 300 ms passes both limits (200 >
            // 120, 300 < 450) and posts a flip with that distance, while a 100px swipe settles
            // instead.
            float x = motionEvent.getX() - this.touchStartX;
            long eventTime = motionEvent.getEventTime() - this.touchStartTime;
            // a short, wide swipe flips the page; anything else snaps to the nearest page
            if (eventTime >= 450 || Math.abs(x) <= getWidth() * 0.12f) {
                handler.removeCallbacks(dispatchRunnable);
                handler.postDelayed(dispatchRunnable, 100L);
            } else {
                post(new PageFlipTask(this.launcherView, x));
            }
        }
        return zOnTouchEvent;
    }

    @Override
    public final boolean performAccessibilityAction(int i, Bundle bundle) {
        // 4096 and 8192 are the scroll-forward and scroll-backward accessibility actions, mapped
        // to the next and previous page.
        if (i == 4096) {
            this.launcherView.setCurrentPage(this.launcherView.getCurrentPage() + 1);
            return true;
        }
        if (i == 8192) {
            this.launcherView.setCurrentPage(this.launcherView.getCurrentPage() - 1);
            return true;
        }
        return super.performAccessibilityAction(i, bundle);
    }
}
