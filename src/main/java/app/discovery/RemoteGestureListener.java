/*
 * Turns single-finger gestures on the remote desktop view into mouse button states and cursor or
 * pan changes. In direct-touch mode the cursor jumps to the touched point, and a gesture is
 * ignored when updateCursorFromPoint rejects that point. Otherwise the cursor moves relative to
 * finger motion, like a trackpad. Long press, scroll and single tap return early while multiTouch
 * is set, but double tap does not.
 */
package app.discovery;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.remote.frame.DesktopFit;

public final class RemoteGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final RemoteDesktopView view;

    public RemoteGestureListener(RemoteDesktopView remoteDesktopView) {
        this.view = remoteDesktopView;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public final boolean onDoubleTap(MotionEvent e) {
        if (this.view.getDirectTouch() && !this.view.updateCursorFromPoint(e.getX(), e.getY())) {
            return true;
        }
        // A double tap sends a full click, then presses the button again with dragging set, so
        // following scrolls drag until the button is released.
        this.view.sendMouseState(1);
        this.view.sendMouseState(0);
        this.view.dragging = true;
        this.view.sendMouseState(1);
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onDown(MotionEvent e) {
        // Returning true from onDown is needed for the detector to deliver the later tap, scroll
        // and long-press callbacks.
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final void onLongPress(MotionEvent e) {
        if (this.view.multiTouch) {
            return;
        }
        if (!this.view.getDirectTouch() || this.view.updateCursorFromPoint(e.getX(), e.getY())) {
            this.view.dragging = true;
            this.view.sendMouseState(1);
        }
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (this.view.multiTouch) {
            return true;
        }
        if (!this.view.getDirectTouch()) {
            DesktopFit desktopFitComputeViewport = this.view.computeViewport();
            // Trackpad motion is divided by the fit scale so the cursor moves in desktop pixels.
            // At scale 0.5, a 10-pixel swipe moves the cursor 20 pixels; with no viewport the
            // scale is 1.
            float fitScale = desktopFitComputeViewport != null ? desktopFitComputeViewport.scale : 1.0f;
            this.view.cursorX -= distanceX / fitScale;
            this.view.cursorY -= distanceY / fitScale;
            this.view.sendMouseState(this.view.dragging ? 1 : 0);
        } else if (this.view.dragging) {
            this.view.updateCursorFromPoint(e2.getX(), e2.getY());
            this.view.sendMouseState(1);
        } else if (this.view.zoom > 1.0f) {
            this.view.panX -= distanceX;
            this.view.panY -= distanceY;
            this.view.invalidate();
        }
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        if (this.view.multiTouch) {
            return true;
        }
        if (!this.view.getDirectTouch() || this.view.updateCursorFromPoint(e.getX(), e.getY())) {
            // A press followed by a release sends one click; performClick also runs the view's own
            // click handling and accessibility event.
            this.view.sendMouseState(1);
            this.view.sendMouseState(0);
            this.view.performClick();
        }
        return true;
    }
}
