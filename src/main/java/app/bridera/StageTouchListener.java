/*
 * Drags one pane, pieceId, across the stage, keeping positions in the workspace's 0..1000
 * coordinate space. Down records the raw start point and snapshots the pane's rectangle. Move and
 * up convert the finger's pixel offset into that space, clamp the pane inside the stage and apply
 * the result to the presenter, committing only on up. Cancel reapplies the current workspace. The
 * start point, moved flag and rectangle live in cells passed to the constructor, so they persist
 * between events.
 */
package app.bridera;

import android.view.MotionEvent;
import android.view.View;

import app.bridera.tasks.CarVideoManager;
import app.collect.CollectionUtils;
import app.layout.Bounds;
import app.layout.Pane;
import app.layout.Workspace;
import app.picker.PickerUtils;
import app.util.BoolCell;
import app.util.DateHolder;
import app.util.TouchState;
import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 拖动舞台上窗格的触摸处理。 */
public final class StageTouchListener implements View.OnTouchListener {
    public final TouchState startX;
    public final TouchState startY;
    public final BoolCell movedFlag;
    public final DateHolder dragRect;
    public final CarVideoManager presenter;
    public final int pieceId;
    public final BrideRaActivity activity;

    public StageTouchListener(TouchState touchState, TouchState touchState2, BoolCell boolCell, DateHolder dateHolder, CarVideoManager carVideoManager, int i, BrideRaActivity brideRaActivity) {
        this.startX = touchState;
        this.startY = touchState2;
        this.movedFlag = boolCell;
        this.dragRect = dateHolder;
        this.presenter = carVideoManager;
        this.pieceId = i;
        this.activity = brideRaActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        List unused = BrideRaActivity.ITEMS;
        switch (motionEvent.getActionMasked()) {
            // Down must come first: without the snapshot set here, later move and up events change
            // nothing.
            case 0:
                this.startX.value = motionEvent.getRawX();
                this.startY.value = motionEvent.getRawY();
                this.movedFlag.value = false;
                this.dragRect.value = Workspace.layoutRects(this.presenter.workspace.withoutFullscreen(), 1000, 1000).get(this.pieceId);
                return true;
            case 1:
            case 2:
                // Counts as moved once the Manhattan distance passes 6 dp, and the flag stays set
                // until the next down, so small jitter afterwards still drags.
                if (Math.abs(motionEvent.getRawY() - this.startY.value) + Math.abs(motionEvent.getRawX() - this.startX.value) > PickerUtils.dpToPixelsInt(this.activity, 6)) {
                    this.movedFlag.value = true;
                }
                if (this.movedFlag.value && ((Bounds) this.dragRect.value) != null) {
                    Workspace workspace = this.presenter.workspace;
                    Bounds bounds = (Bounds) this.dragRect.value;
                    // Converts pixels to layout units: on a stage 800 px wide, an 80 px move
                    // shifts left by 80*1000/800 = 100.
                    int newLeft = bounds.left + ((int) (((motionEvent.getRawX() - this.startX.value) * 1000) / this.activity.stage.getWidth()));
                    int newTop = bounds.top + ((int) (((motionEvent.getRawY() - this.startY.value) * 1000) / this.activity.stage.getHeight()));
                    Workspace workspace2 = workspace.withDefaultBounds();
                    Iterable iterable = workspace2.panes;
                    List arrayList = new ArrayList(CollectionUtils.collectionSizeOrDefault(iterable));
                    Iterator it = iterable.iterator();
                    while (it.hasNext()) {
                        Pane pane = (Pane) it.next();
                        if (pane.id == this.pieceId) {
                            Bounds bounds3 = pane.rect;
                            // Clamps so the pane keeps its size and stays within 0..1000; a
                            // 500-wide pane dragged to left 600 stops at 500.
                            int coerceIn = kotlin.ranges.RangesKt.coerceIn(newLeft, 0, 1000 - bounds3.width());
                            int coerceIn2 = kotlin.ranges.RangesKt.coerceIn(newTop, 0, 1000 - bounds3.height());
                            pane = Pane.copy(pane, 0, new Bounds(coerceIn, coerceIn2, bounds3.width() + coerceIn, bounds3.height() + coerceIn2), 7);
                        }
                        arrayList.add(pane);
                    }
                    // The second argument is true only on up.
                    this.presenter.applyWorkspace(Workspace.copy(workspace2, arrayList, this.pieceId, null, null, 12), motionEvent.getActionMasked() == 1);
                }
                if (motionEvent.getActionMasked() != 1) {
                    return true;
                }
                // An up with no drag counts as a tap.
                if (!this.movedFlag.value) {
                    view.performClick();
                }
                this.dragRect.value = null;
                return true;
            case 3:
                // Cancel restores the layout only if a drag had changed it.
                if (this.movedFlag.value) {
                    CarVideoManager carVideoManager = this.presenter;
                    carVideoManager.applyWorkspace(carVideoManager.workspace, true);
                }
                this.dragRect.value = null;
                return true;
            default:
                return true;
        }
    }
}
