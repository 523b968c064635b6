/*
 * Forwards touches on one mirrored window as per-pointer events. Each pointer id is mapped into
 * the window's video coordinates and kept in the shared pointers map, so later moves, lifts and a
 * cancel can be sent for the same ids. Events go out through BrideRaActivity.resizePane with
 * action code 0 for down, 1 for up and 2 for move.
 */
package app.bridera;

import android.view.MotionEvent;
import android.view.View;

import app.bridera.tasks.CarVideoManager;
import app.core.Pair2;
import app.layout.Workspace;
import app.ranges.IntIterator;
import app.ranges.RangesKt;
import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MultiTouchListener implements View.OnTouchListener {
    public final BrideRaActivity activity;
    public final int windowId;
    /**
     * Maps a pointer id to its last mapped point. Only ids whose down mapped successfully are
     * tracked, and only tracked ids get move or up events.
     */
    public final LinkedHashMap pointers;

    public MultiTouchListener(BrideRaActivity brideRaActivity, int i, LinkedHashMap linkedHashMap) {
        activity = brideRaActivity;
        windowId = i;
        pointers = linkedHashMap;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        List pinned = BrideRaActivity.pinnedPackages;
        CarVideoManager manager = activity.getServerState();
        // With no server state or no video size for this window the event is dropped, yet true is
        // still returned, so the view keeps receiving the gesture.
        if (manager != null) {
            Pair2 videoSize = (Pair2)manager.videoSizes.get(windowId);
            if (videoSize != null) {
                int pointerIndex;
                int pointerId;
                Pair2 point;
                switch (motionEvent.getActionMasked()) {
                    case 0:
                    case 5:
                        pointerIndex = motionEvent.getActionIndex();
                        pointerId = motionEvent.getPointerId(pointerIndex);
                        point = BrideRaActivity.mapTouchPoint(motionEvent, view, videoSize, pointerIndex);
                        if (point != null) {
                            Workspace workspace = manager.workspace;
                            // When another window is focused, the workspace is first replaced by a
                            // copy carrying this window id, before the down is recorded and sent.
                            if (workspace.focused != windowId) {
                                manager.applyWorkspace(Workspace.copy(workspace, null, windowId, null, null, 13), false);
                            }
                            pointers.put(pointerId, point);
                            BrideRaActivity.resizePane(manager, windowId, videoSize, pointerId, 0, point);
                        }
                        break;
                    case 1:
                    case 6:
                        pointerIndex = motionEvent.getActionIndex();
                        pointerId = motionEvent.getPointerId(pointerIndex);
                        point = (Pair2)pointers.remove(Integer.valueOf(pointerId));
                        if (point != null) {
                            Pair2 mapped = BrideRaActivity.mapTouchPoint(motionEvent, view, videoSize, pointerIndex);
                            // Prefers the point mapped from the lift position. If that cannot be
                            // mapped, the last tracked point is sent so an up still goes out.
                            BrideRaActivity.resizePane(manager, windowId, videoSize, pointerId, 1, mapped != null ? mapped : point);
                        }
                        // performClick runs for every lift, tracked or not.
                        view.performClick();
                        break;
                    case 2:
                        // A move carries every active pointer, so each index is checked and only
                        // tracked ids are updated and sent. An unmappable position repeats the
                        // last point.
                        IntIterator iterator = (IntIterator)RangesKt.until(0, motionEvent.getPointerCount()).iterator();
                        while (iterator.hasNext) {
                            pointerIndex = iterator.nextInt();
                            pointerId = motionEvent.getPointerId(pointerIndex);
                            point = (Pair2)pointers.get(pointerId);
                            if (point != null) {
                                Pair2 mapped = BrideRaActivity.mapTouchPoint(motionEvent, view, videoSize, pointerIndex);
                                if (mapped != null) {
                                    point = mapped;
                                }
                                pointers.put(pointerId, point);
                                BrideRaActivity.resizePane(manager, windowId, videoSize, pointerId, 2, point);
                            }
                        }
                        break;
                    case 3:
                        // On cancel, each still-tracked pointer gets an up at its last point
                        // before the map is emptied.
                        for (Map.Entry entry : (Set<Map.Entry>)pointers.entrySet()) {
                            BrideRaActivity.resizePane(manager, windowId, videoSize, ((Number)entry.getKey()).intValue(), 1, (Pair2)entry.getValue());
                        }
                        pointers.clear();
                        break;
                    default:
                        break;
                }
            }
        }
        return true;
    }
}
