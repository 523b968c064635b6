/*
 * Handles the popup menu of a window tile. Item 0 launches the app held by the entry, item 1
 * detaches the window and item 2 closes it, both by pane id. The click is reported as handled for
 * every id, including unknown ones.
 */
package app.bridera;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.bridera.tasks.CarVideoManager;
import app.layout.Pane;
import adb.AppInfo;
import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.List;

public final class WindowMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final BrideRaActivity activity;
    public final AppEntry holder;
    public final Pane window;
    public final CarVideoManager presenter;

    public WindowMenuClickListener(BrideRaActivity activity, AppEntry holder, Pane window, CarVideoManager presenter) {
        this.activity = activity;
        this.holder = holder;
        this.window = window;
        this.presenter = presenter;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        List pinned = BrideRaActivity.pinnedPackages;
        switch (item.getItemId()) {
            case 1:
                Pane target = window;
                CarVideoManager manager = presenter;
                // A null pane makes items 1 and 2 do nothing, while item 0 still works from the
                // entry's app.
                if (target != null) {
                    manager.detachWindow(target.id);
                }
                break;
            case 2:
                Pane closeTarget = window;
                CarVideoManager closeManager = presenter;
                if (closeTarget != null) {
                    closeManager.closeWindow(closeTarget.id);
                }
                break;
            case 0:
                AppInfo app = holder.app;
                activity.launchApp(app);
                break;
            default:
                break;
        }
        return true;
    }
}
