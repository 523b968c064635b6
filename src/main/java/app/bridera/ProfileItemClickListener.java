/*
 * Opens the app picked from a launcher list in a given window. When connected, it makes that
 * window id current in the workspace, opens the chosen app and hides the launcher. The dialog is
 * dismissed either way.
 */
package app.bridera;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import adb.AppInfo;
import app.bridera.tasks.CarVideoManager;
import app.layout.Workspace;
import app.util.DateHolder;
import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.List;

public final class ProfileItemClickListener implements AdapterView.OnItemClickListener {
    public final CarVideoManager presenter;
    public final int profileId;
    public final DateHolder holder;
    public final BrideRaActivity activity;
    public final AlertDialog dialog;

    public ProfileItemClickListener(CarVideoManager presenter, int profileId, DateHolder holder, BrideRaActivity activity, AlertDialog dialog) {
        this.presenter = presenter;
        this.profileId = profileId;
        this.holder = holder;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        List pinned = BrideRaActivity.pinnedPackages;
        if (presenter.isConnected()) {
            // holder.value must hold the same list the adapter shows, since the click position
            // indexes it directly.
            AppInfo app = (AppInfo)((List)holder.value).get(i);
            presenter.applyWorkspace(Workspace.copy(presenter.workspace, null, profileId, null, null, 13), true);
            presenter.openApp(app);
            activity.hideLauncher();
        }
        dialog.dismiss();
    }
}
