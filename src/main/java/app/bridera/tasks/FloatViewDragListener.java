/*
 * Lets a floating overlay view be dragged around the screen, and treats a touch that barely moves
 * as a tap. A press records the window position and the raw touch point in shared mutable cells.
 * Each move recomputes the window layout from those cells. A release without movement performs a
 * click and calls the service's return action.
 */
package app.bridera.tasks;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.picker.PickerUtils;
import app.util.BoolCell;
import app.util.DateField;
import app.util.TouchState;

import cn.elrotro.tie.bridera.session.CarConnectionService;

public final class FloatViewDragListener implements View.OnTouchListener {
    public final DateField startX;
    public final WindowManager.LayoutParams params;
    public final DateField startY;
    public final TouchState downRawX;
    public final TouchState downRawY;
    public final BoolCell moved;
    public final CarConnectionService service;
    public final LinearLayout floatView;

    public FloatViewDragListener(DateField field, WindowManager.LayoutParams layoutparams, DateField field2, TouchState touchstate, TouchState touchstate2, BoolCell boolcell, CarConnectionService carconnectionservice, LinearLayout linearlayout) {
        this.startX = field;
        this.params = layoutparams;
        this.startY = field2;
        this.downRawX = touchstate;
        this.downRawY = touchstate2;
        this.moved = boolcell;
        this.service = carconnectionservice;
        this.floatView = linearlayout;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        CarConnectionService service = this.service;
        LinearLayout linearlayout = this.floatView;
        int flags = CarConnectionService.DEFAULT_FLAGS;
        int action = motionevent.getActionMasked();
        DateField dateField = this.startX;
        WindowManager.LayoutParams params = this.params;
        DateField dateField2 = this.startY;
        TouchState touchState = this.downRawX;
        TouchState touchState2 = this.downRawY;
        BoolCell boolCell = this.moved;
        if (action != 0) {
            if (action == 1) {
                // moved is cleared on every press and stays set once a move crosses the limit, so
                // a drag that ends where it began is still not a click.
                if (!boolCell.value) {
                    view.performClick();
                    service.returnToReceiver2();
                }
            } else if (action == 2) {
                // Movement beyond 8dp counts as a drag, not a click
                if (Math.abs(motionevent.getRawX() - touchState.value) + Math.abs(motionevent.getRawY() - touchState2.value) > PickerUtils.dpToPixelsInt(service, 8)) {
                    // The distance is |dx|+|dy| in pixels; if 8 dp converts to 24 px, then dx 20
                    // and dy 10 (sum 30) count as a drag.
                    boolCell.value = true;
                }
                // The horizontal offset is subtracted, so moving the finger right lowers x, which
                // is then clamped to 0..max(0, width-224dp); if 224 dp is 672 px on a 1080 px wide
                // screen, the bound is 408, and startX 100 with a 50 px move right gives 50.
                params.x = kotlin.ranges.RangesKt.coerceIn(dateField.value - ((int) (motionevent.getRawX() - touchState.value)), 0, Math.max(0, service.getResources().getDisplayMetrics().widthPixels - PickerUtils.dpToPixelsInt(service, 224)));
                // y follows the finger directly and is clamped the same way to 0..max(0,
                // height-52dp).
                params.y = kotlin.ranges.RangesKt.coerceIn(dateField2.value + ((int) (motionevent.getRawY() - touchState2.value)), 0, Math.max(0, service.getResources().getDisplayMetrics().heightPixels - PickerUtils.dpToPixelsInt(service, 52)));
                try {
                    ((WindowManager) service.windowManager.get()).updateViewLayout(linearlayout, params);
                } catch (Throwable th0) {
                    // A failed layout update is wrapped and discarded, so the drag simply
                    // continues with the next move event.
                    PickerUtils.wrapFailure(th0);
                }
            } else {
                // Other actions, such as cancel, change nothing; every path returns true, so the
                // listener consumes the whole gesture.
                return true;
            }
        } else {
            dateField.value = params.x;
            dateField2.value = params.y;
            touchState.value = motionevent.getRawX();
            touchState2.value = motionevent.getRawY();
            boolCell.value = false;
        }
        return true;
    }
}
