/*
 * Handles a click on a dialog button for the remote desktop screen, choosing by kind between
 * simply starting discovery and first resetting the session and clearing the status.
 */
package app.discovery;

import android.content.DialogInterface;

import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final RemoteDesktopActivity activity;
    public final int kind;

    public DialogClickListener(RemoteDesktopActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        RemoteDesktopActivity remoteDesktopActivity = this.activity;
        // Kind 0 only starts discovery. Any other kind resets the session and clears the status
        // with null before starting discovery, so the new search begins from a reset session.
        switch (this.kind) {
            case 0:
                int startFlag = RemoteDesktopActivity.DEFAULT_FLAG;
                remoteDesktopActivity.startDiscovery();
                return;
            default:
                int resetFlag = RemoteDesktopActivity.DEFAULT_FLAG;
                remoteDesktopActivity.resetSession();
                remoteDesktopActivity.showStatus(null);
                remoteDesktopActivity.startDiscovery();
                return;
        }
    }
}
