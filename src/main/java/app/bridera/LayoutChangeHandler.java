/*
 * Watches a view's layout and reacts only when its size changes, not merely its position. It then
 * re-runs the activity's layout, passes the stage's measured size and dp-derived sizes to the
 * CarVideoManager, and asks the manager to flush.
 */
package app.bridera;

import android.view.View;

import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import app.bridera.tasks.CarVideoManager;
import app.picker.PickerUtils;

import java.util.List;

public final class LayoutChangeHandler implements View.OnLayoutChangeListener {
    public final BrideRaActivity activity;
    public final CarVideoManager manager;

    public LayoutChangeHandler(BrideRaActivity activity, CarVideoManager manager) {
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        List list = BrideRaActivity.pinnedPackages;
        // i to i4 are the new left, top, right and bottom, and i5 to i8 are the old ones, so only
        // a width or height change passes. Moving from left 0, right 800 to left 100, right 900
        // keeps the width at 800 and is ignored.
        if (i3 - i != i7 - i5 || i4 - i2 != i8 - i6) {
            BrideRaActivity activity = this.activity;
            activity.updateLayout();
            View videoSurface = activity.stage;
            if (videoSurface != null) {
                int width = videoSurface.getWidth();
                View videoSurface2 = activity.stage;
                if (videoSurface2 != null) {
                    int height = videoSurface2.getHeight();
                    // 40 dp becomes the control bar height and 10 dp the unfocused margin, both
                    // converted to pixels, alongside the raw display density.
                    int dpToPixelsInt = PickerUtils.dpToPixelsInt(activity, 40);
                    float f = activity.getResources().getDisplayMetrics().density;
                    int dpToPixelsInt2 = PickerUtils.dpToPixelsInt(activity, 10);
                    // If the stage is not yet measured, with a width or height below 1, the
                    // manager is left untouched and no flush is scheduled.
                    if (width >= 1 && height >= 1) {
                        CarVideoManager carVideoManager = this.manager;
                        carVideoManager.videoWidth = width;
                        carVideoManager.videoHeight = height;
                        carVideoManager.controlBarHeight = dpToPixelsInt;
                        carVideoManager.density = f;
                        carVideoManager.unfocusedMargin = dpToPixelsInt2;
                        carVideoManager.scheduleFlush();
                        return;
                    }
                } else {
                    // A null stage never continues: throw null raises NullPointerException if this
                    // call returns.
                    P2.i_2.j("stage");
                    throw null;
                }
            } else {
                P2.i_2.j("stage");
                throw null;
            }
        }
    }
}
