/*
 * Forwards touches on a MirrorView to its session as down, move and up events mapped into video
 * coordinates, keyed by pointer id. pendingTouches holds each active pointer's last mapped point.
 * lastVideoSize records the video size the gesture began with and is cleared when the last tracked
 * pointer lifts.
 */
package app.overlay;

import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

public final class PointerTouchListener implements View.OnTouchListener {
    public final MirrorView delegate;

    public PointerTouchListener(MirrorView mirrorView) {
        this.delegate = mirrorView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        P2.i_2.c(motionEvent);
        MirrorView mirrorView = this.delegate;
        View textureView = mirrorView.textureView;
        Map map = mirrorView.pendingTouches;
        MirrorSession mirrorSession = mirrorView.session;
        app.core.Pair2 videoSize = mirrorSession.pendingRequest;
        // Touches pass through (false) until several conditions hold: there is a video size and no
        // error, timedOut is set (SurfaceListener sets it on the first rendered frame), and the
        // texture view is at least 1x1.
        if (videoSize == null || mirrorSession.errorMessage != null || !mirrorSession.timedOut || textureView.getWidth() < 1 || textureView.getHeight() < 1) {
            return false;
        }
        app.core.Pair2 lastVideoSize = mirrorView.lastVideoSize;
        // If the video size changed mid-gesture, points mapped against the old size are dropped.
        if (lastVideoSize != null && !lastVideoSize.equals(videoSize)) {
            mirrorView.clearPendingTouches();
        }
        int actionMasked = motionEvent.getActionMasked();
        int actionIndex = motionEvent.getActionIndex();
        // ACTION_DOWN and ACTION_POINTER_DOWN start a new pointer below.
        if (actionMasked != 0 && actionMasked != 5) {
            // ACTION_UP (1) and ACTION_POINTER_UP (6) skip ahead to the release code. MOVE (2) and
            // CANCEL (3) are handled here, and any other action is consumed without effect.
            if (actionMasked != 1) {
                if (actionMasked == 2) {
                    int pointerCount = motionEvent.getPointerCount();
                    for (int index = 0; index < pointerCount; index++) {
                        int pointerId = motionEvent.getPointerId(index);
                        // Pointers that went down outside the mapped area were never stored, so
                        // their moves are ignored.
                        if (map.containsKey(pointerId)) {
                            app.core.Pair2 movedPoint = MirrorView.mapTouchToVideo(mirrorView, videoSize, motionEvent, index, true);
                            if (movedPoint != null) {
                                map.put(pointerId, movedPoint);
                                mirrorView.sendTouch(2, pointerId, movedPoint, videoSize);
                            }
                        }
                    }
                    return true;
                }
                if (actionMasked == 3) {
                    mirrorView.clearPendingTouches();
                    return true;
                }
                if (actionMasked != 6) {
                    return true;
                }
            }
            int releasedId = motionEvent.getPointerId(actionIndex);
            app.core.Pair2 releasedPoint = (app.core.Pair2) map.remove(Integer.valueOf(releasedId));
            if (releasedPoint != null) {
                // The lift position is used when it maps; otherwise the last stored point is sent,
                // so every tracked down still gets an up.
                app.core.Pair2 finalPoint = MirrorView.mapTouchToVideo(mirrorView, videoSize, motionEvent, actionIndex, true);
                if (finalPoint != null) {
                    releasedPoint = finalPoint;
                }
                mirrorView.sendTouch(1, releasedId, releasedPoint, videoSize);
            }
            if (map.isEmpty()) {
                mirrorView.lastVideoSize = null;
            }
            return true;
        }
        if (actionMasked == 0) {
            // A fresh ACTION_DOWN starts a new gesture, dropping any pointers left over from one
            // that never ended.
            mirrorView.clearPendingTouches();
        }
        app.core.Pair2 downPoint = MirrorView.mapTouchToVideo(mirrorView, videoSize, motionEvent, actionIndex, false);
        if (downPoint == null) {
            // A pointer that does not map is not tracked, but the event is still consumed if other
            // pointers are active.
            return !map.isEmpty();
        }
        int downId = motionEvent.getPointerId(actionIndex);
        mirrorView.lastVideoSize = videoSize;
        map.put(downId, downPoint);
        // Event codes 0, 1 and 2 passed to sendTouch match MotionEvent's DOWN, UP and MOVE values.
        mirrorView.sendTouch(0, downId, downPoint, videoSize);
        return true;
    }
}
