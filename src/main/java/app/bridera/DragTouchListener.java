/*
 * Resizes one pane by dragging a handle, in a workspace laid out on a 1000 by 1000 unit grid. On
 * press it stores the pane's starting rectangle and the raw pointer position in shared holders.
 * Each move and the release rebuild the pane list with the bottom-right corner shifted by the
 * drag, and release or cancel clears the stored start.
 */
package app.bridera;

import android.view.MotionEvent;
import android.view.View;

import app.util.DateHolder;
import app.util.TouchState;
import app.collect.CollectionUtils;
import app.ranges.RangesKt;
import app.layout.Bounds;
import app.layout.Pane;
import app.layout.Workspace;
import app.bridera.tasks.CarVideoManager;
import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.ArrayList;
import java.util.List;

public final class DragTouchListener implements View.OnTouchListener {
    public final DateHolder dragHolder;
    public final CarVideoManager presenter;
    public final int windowId;
    public final TouchState startX;
    public final TouchState startY;
    public final BrideRaActivity activity;

    public DragTouchListener(DateHolder dragHolder, CarVideoManager presenter, int windowId, TouchState startX, TouchState startY, BrideRaActivity activity) {
        this.dragHolder = dragHolder;
        this.presenter = presenter;
        this.windowId = windowId;
        this.startX = startX;
        this.startY = startY;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        List pinned = BrideRaActivity.pinnedPackages;
        switch (event.getActionMasked()) {
            case 0:
                view.setPressed(true);
                view.invalidate();
                // Start rectangle of this window, computed on the 1000-unit grid from
                // withoutFullscreen(). If it is null, later moves change nothing.
                dragHolder.value = Workspace.layoutRects(presenter.workspace.withoutFullscreen(), 1000, 1000).get(windowId);
                startX.value = event.getRawX();
                startY.value = event.getRawY();
                return true;
            case 2:
            case 1:
                Bounds bounds = (Bounds)dragHolder.value;
                if (bounds != null) {
                    Workspace workspace = presenter.workspace
                        .withDefaultBounds();
                    Iterable<Pane> panes = workspace.panes;
                    List<Pane> list = new ArrayList(CollectionUtils.collectionSizeOrDefault(panes));
                    for (Pane pane : panes) {
                        if (pane.id == windowId) {
                            Bounds rect = pane.rect;
                            // The pixel drag is scaled to grid units by 1000 / stage size, then
                            // clamped to at least 150 wide and 200 tall and to the grid edge.
                            // Example: with a stage 2000 px wide, a 400 px drag right gives +200;
                            // a start width of 300 at left 600 gives 500, which is clamped to 400.
                            pane = Pane.copy(pane, 0, new Bounds(rect.left, rect.top, rect.left + RangesKt.coerceIn(bounds.width() + (int)((event.getRawX() - startX.value) * 1000.0f / activity.stage.getWidth()), 150, 1000 - rect.left), rect.top + RangesKt.coerceIn(bounds.height() + (int)((event.getRawY() - startY.value) * 1000.0f / activity.stage.getHeight()), 200, 1000 - rect.top)), 7);
                        }
                        list.add(pane);
                    }
                    // The final argument is true only for the release event, so moves update the
                    // layout and only the release passes true.
                    presenter.applyWorkspace(Workspace.copy(workspace, list, windowId, null, null, 12), event.getActionMasked() == 1);
                }
                if (event.getActionMasked() != 1) {
                    break;
                }
                // After the release's click, execution falls through into the cancel case to clear
                // the start rectangle and the pressed state.
                view.performClick();
            case 3:
                dragHolder.value = null;
                view.setPressed(false);
                view.invalidate();
                break;
            default:
                break;
        }
        return true;
    }
}
