/*
 * Runs cleanup when a dialog is dismissed, and kind decides what the two views and the payload
 * are. Kind 0 treats them as two text fields and the remote desktop activity, clears the fields
 * and, unless connected, resets a pending connection and resumes discovery. Any other kind treats
 * them as an agreement web view, a membership view and the dismissed dialog.
 */
package app.discovery;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import app.agreement.AgreementWebView;
import app.membership.MembershipView;
import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity;

public final class DismissListener implements DialogInterface.OnDismissListener {
    /**
     * Selects the branch in onDismiss and so fixes which casts of viewA, viewB and payload must
     * hold; a mismatch throws ClassCastException.
     */
    public final int kind;
    public final Object payload;
    public final View viewA;
    public final View viewB;

    public DismissListener(View view, View otherView, Object obj, int i) {
        this.kind = i;
        this.viewA = view;
        this.viewB = otherView;
        this.payload = obj;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        Object obj = this.payload;
        View second = this.viewB;
        View first = this.viewA;
        switch (this.kind) {
            case 0:
                EditText editText = (EditText) first;
                EditText otherEditText = (EditText) second;
                RemoteDesktopActivity remoteDesktopActivity = (RemoteDesktopActivity) obj;
                int flag = RemoteDesktopActivity.DEFAULT_FLAG;
                editText.getText().clear();
                otherEditText.getText().clear();
                // Nothing more happens once connected. Otherwise a connection still in progress is
                // reset, and discovery restarts only if the activity had already started it.
                if (!remoteDesktopActivity.connected) {
                    if (remoteDesktopActivity.connecting) {
                        remoteDesktopActivity.resetSession();
                    }
                    if (remoteDesktopActivity.started) {
                        remoteDesktopActivity.startDiscovery();
                        return;
                    }
                    return;
                }
                return;
            default:
                AgreementWebView agreementWebView = (AgreementWebView) first;
                MembershipView membershipView = (MembershipView) second;
                Dialog dialog = (Dialog) obj;
                if (agreementWebView != null) {
                    agreementWebView.close();
                }
                // This is an identity check: session and dialog are cleared only while the
                // membership view still points at this dialog, so dismissing an older dialog
                // leaves a newer one's state alone.
                if (membershipView.dialog == dialog) {
                    membershipView.session = null;
                    membershipView.dialog = null;
                    return;
                }
                return;
        }
    }
}
