/*
 * Handles raw touches in two modes chosen by the constructor used. Mode 0 resizes an expanded
 * overlay by dragging and keeps the size within screen bounds. Mode 1 detects a long press on a
 * timetable grid: it posts a delayed task on touch down and cancels it if the finger moves more
 * than 8dp, lifts or is cancelled. The cells passed in are shared mutable state between this
 * listener and its creator, so the start position and starting size survive across events. Both
 * modes return true, so the view consumes every event.
 */
package app.overlay;

import android.view.MotionEvent;
import android.view.View;

import app.drawer.TimetableWidget;
import app.main.DispatchTask;
import app.picker.PickerUtils;
import app.util.BoolCell;
import app.util.IntCell;

import cn.elrotro.tie.bridera.session.CarConnectionService;

import java.io.Serializable;

public final class TouchHandler implements View.OnTouchListener {
    /**
     * Resize mode. The third cell holds the width at touch down and the last cell holds the
     * height. The first two hold the raw touch-down coordinates.
     */
    public TouchHandler(IntCell dateField, IntCell dateField2, IntCell intCell, OverlayController overlayController, IntCell intCell2) {
        this.mode = 0;
        this.downX = dateField;
        this.downY = dateField2;
        this.state = intCell;
        this.host = overlayController;
        this.callback = intCell2;
    }

    /**
     * Long-press mode. Host and callback swap roles compared with mode 0: callback is the widget
     * and host is the task to post.
     */
    public TouchHandler(IntCell dateField, IntCell dateField2, BoolCell boolCell, TimetableWidget timetableWidget, DispatchTask dispatchTask) {
        this.mode = 1;
        this.downX = dateField;
        this.downY = dateField2;
        this.state = boolCell;
        this.callback = timetableWidget;
        this.host = dispatchTask;
    }

    public final int mode;
    /**
     * In mode 0 this is the width cell captured at touch down. In mode 1 it is the boolean flag,
     * which is reset on down and read on up but never set here.
     */
    public final Serializable state;
    public final IntCell downX;
    public final IntCell downY;
    public final Object callback;

    public final Object host;

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                // Drag to resize the expanded overlay
                IntCell intCell = (IntCell) this.state;
                // Sizes use raw screen coordinates, so they stay correct while the overlay itself
                // changes size under the finger.
                OverlayController overlayController = (OverlayController) this.host;
                CarConnectionService carConnectionService = overlayController.service;
                IntCell intCell2 = (IntCell) this.callback;
                int actionMasked = motionEvent.getActionMasked();
                IntCell dateField3 = this.downX;
                IntCell dateField2 = this.downY;
                if (actionMasked == 0) {
                    dateField3.value = motionEvent.getRawX();
                    dateField2.value = motionEvent.getRawY();
                    intCell.value = overlayController.expandedWidth;
                    intCell2.value = overlayController.expandedHeight;
                } else if (actionMasked == 2) {
                    float f = intCell.value;
                    // The new width is the start width plus the horizontal drag, clamped between
                    // min(240dp, screen width) and the screen width. For example, a start width of
                    // 600 dragged 150px gives 750, which becomes 720 on a 720px-wide screen. The
                    // inner min keeps the lower bound from exceeding the upper bound on small
                    // screens.
                    overlayController.expandedWidth = kotlin.ranges.RangesKt.coerceIn((int) ((motionEvent.getRawX() + f) - dateField3.value), Math.min(PickerUtils.dpToPixelsInt(carConnectionService, 240), ((Number) overlayController.getScreenSize().first).intValue()), ((Number) overlayController.getScreenSize().first).intValue());
                    float f2 = intCell2.value;
                    int coerceInInt = kotlin.ranges.RangesKt.coerceIn((int) ((motionEvent.getRawY() + f2) - dateField2.value), Math.min(PickerUtils.dpToPixelsInt(carConnectionService, 240), ((Number) overlayController.getScreenSize().second).intValue()), ((Number) overlayController.getScreenSize().second).intValue());
                    overlayController.expandedHeight = coerceInInt;
                    // Both stored dimensions are updated before updateSize, so the next down event
                    // starts from the applied size.
                    overlayController.updateSize(overlayController.expandedWidth, coerceInInt);
                }
                return true;
            default:
                BoolCell boolCell = (BoolCell) this.state;
                TimetableWidget timetableWidget = (TimetableWidget) this.callback;
                View view2 = timetableWidget.gridLayout;
                DispatchTask dispatchTask = (DispatchTask) this.host;
                int actionMasked2 = motionEvent.getActionMasked();
                IntCell dateField4 = this.downX;
                IntCell dateField5 = this.downY;
                if (actionMasked2 == 0) {
                    dateField4.value = motionEvent.getX();
                    dateField5.value = motionEvent.getY();
                    boolCell.value = false;
                    // Any pending task is cancelled first. A new one is posted after 450 ms only
                    // when no time range is currently selected.
                    view2.removeCallbacks(dispatchTask);
                    if (!timetableWidget.getHasTimeSelection()) {
                        view2.postDelayed(dispatchTask, 450L);
                    }
                } else if (actionMasked2 != 1) {
                    if (actionMasked2 == 2) {
                        // Moving more than 8dp on either axis from the down point means a drag,
                        // not a press, so the pending task is cancelled.
                        if (Math.abs(motionEvent.getX() - dateField4.value) > timetableWidget.dpToPxInt(8) || Math.abs(motionEvent.getY() - dateField5.value) > timetableWidget.dpToPxInt(8)) {
                            view2.removeCallbacks(dispatchTask);
                        }
                    } else if (actionMasked2 == 3) {
                        view2.removeCallbacks(dispatchTask);
                    }
                } else {
                    view2.removeCallbacks(dispatchTask);
                    // A lift always cancels the pending task. The touch is forwarded as a
                    // selection tap only when the flag is unset and a time range already exists.
                    // performClick then runs in every case.
                    if (!boolCell.value && timetableWidget.getHasTimeSelection()) {
                        timetableWidget.handleTouchAt(motionEvent.getX(), motionEvent.getY(), false);
                    }
                    view2.performClick();
                }
                return true;
        }
    }
}
