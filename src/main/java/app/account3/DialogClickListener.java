/*
 * A dialog click listener for a UserCenterView: mode 0 calls loadAvatar(false) and any other mode
 * calls loadAvatar(true), so one class can serve two buttons.
 */
package app.account3;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ UserCenterView owner;

    public /* synthetic */ DialogClickListener(UserCenterView userCenterView, int i) {
        this.$r8$classId = i;
        this.owner = userCenterView;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The clicked-button argument i is ignored; only the mode set at construction decides the
        // flag.
        switch (this.$r8$classId) {
            case 0:
                UserCenterView userCenterView = this.owner;
                userCenterView.loadAvatar(false);
                return;
            default:
                UserCenterView userCenterView2 = this.owner;
                userCenterView2.loadAvatar(true);
                return;
        }
    }
}
