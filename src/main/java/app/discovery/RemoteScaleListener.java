/*
 * Applies pinch gestures to the view's zoom and redraws the view.
 */
package app.discovery;

import android.view.ScaleGestureDetector;


public final class RemoteScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final RemoteDesktopView view;

    public RemoteScaleListener(RemoteDesktopView remoteDesktopView) {
        this.view = remoteDesktopView;
    }

    @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
    public final boolean onScale(ScaleGestureDetector detector) {
        RemoteDesktopView remoteDesktopView = this.view;
        // Multiplies the zoom by the gesture's step factor and keeps it within 1 to 4; for
        // example, 3.5 times 1.5 gives 5.25, which is stored as 4.
        remoteDesktopView.zoom = kotlin.ranges.RangesKt.coerceIn(remoteDesktopView.zoom * detector.getScaleFactor(), 1.0f, 4.0f);
        this.view.invalidate();
        return true;
    }
}
