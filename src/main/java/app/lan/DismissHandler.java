/*
 * Dismiss listener that drops the activity's references to a closed dialog's views: kind 0 clears
 * detailContainer, kind 1 clears historyContainer, and any other kind clears both sendDialogView
 * and sendDialog. LanTask kind 6 and UiRunnable kind 0 test sendDialog for null before dismissing
 * it, so once this runs they skip that call.
 */
package app.lan;

import android.content.DialogInterface;

import cn.elrotro.tie.presentation.lan.LanActivity;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final int kind;

    public final LanActivity activity;

    public DismissHandler(LanActivity lanActivity, int i) {
        this.kind = i;
        this.activity = lanActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                this.activity.detailContainer = null;
                return;
            case 1:
                this.activity.historyContainer = null;
                return;
            default:
                LanActivity lanActivity = this.activity;
                lanActivity.sendDialogView = null;
                lanActivity.sendDialog = null;
                return;
        }
    }
}
