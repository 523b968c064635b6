/*
 * Handles the confirm button of a dialog about the focused window. In mode 0 it looks up the
 * focused pane and, if that pane has a package, does one of two things: it restores the window
 * when no encoder exists for it, or it relaunches the package on the existing stream and schedules
 * a follow-up task. Any other mode switches the relayed display power off.
 */
package app.bridera;

import android.content.DialogInterface;

import app.bridera.tasks.CarVideoManager;
import app.layout.Pane;
import app.main.ActionTask;
import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.Iterator;
import java.util.List;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final CarVideoManager presenter;

    public ConfirmDialogListener(int i, CarVideoManager carVideoManager) {
        mode = i;
        presenter = carVideoManager;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int kind = mode;
        CarVideoManager presenter = this.presenter;
        List pinned = BrideRaActivity.pinnedPackages;
        switch (kind) {
            case 0:
                Object found;
                // Linear search for the first pane whose id equals workspace.focused. found stays
                // null when none matches, and then the whole branch is skipped.
                Iterator it = presenter.workspace.panes.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        found = null;
                        break;
                    }
                    found = it.next();
                    if (((Pane)found).id == presenter.workspace.focused) {
                        break;
                    }
                }
                Pane pane = (Pane)found;
                if (pane != null) {
                    int paneId = pane.id;
                    String packageName = pane.packageName;
                    // A pane without a package name is left alone, even when it is focused.
                    if (packageName != null) {
                        if (presenter.encoders.get(paneId) == null) {
                            presenter.restoreWindow(paneId);
                        } else {
                            // Records the package for this window and adds the id to the pending
                            // retries before the encoded launch command is sent and the stage
                            // timer starts.
                            presenter.windowApps.put(paneId, packageName);
                            presenter.pendingRetries.add(paneId);
                            presenter.sendControl(paneId, app.picker.PickerUtils.encodePackageName(packageName, true));
                            presenter.startStageTimer(paneId, true);
                            // Snapshot of the window's stream token taken now. The ActionTask
                            // posted below receives it together with the pane and runs 8000 ms
                            // later on the main handler.
                            Long token = (Long)presenter.streamTokens.get(paneId);
                            presenter.mainHandler.postDelayed(new ActionTask(presenter, pane, token, 2), 8000L);
                        }
                    }
                }
                break;
            default:
                presenter.keyRelay.setDisplayPower(false);
                break;
        }
    }
}
