/*
 * Wires the positive button of an AlertDialog once the dialog is shown, handing the dialog, its
 * checkbox, both text fields, the summary view, the activity and the endpoint to a
 * ConnectClickListener.
 */
package app.discovery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final RemoteDesktopActivity activity;
    public final AlertDialog dialog;
    public final EditText nameInput;
    public final EditText addressInput;
    public final TextView summaryView;
    public final CheckBox checkBox;
    public final MacEndpoint endpoint;

    public DialogShowListener(AlertDialog alertDialog, CheckBox checkBox, EditText nameInput, EditText addressInput, TextView summaryView, RemoteDesktopActivity remoteDesktopActivity, MacEndpoint macEndpoint) {
        this.dialog = alertDialog;
        this.nameInput = nameInput;
        this.addressInput = addressInput;
        this.summaryView = summaryView;
        this.activity = remoteDesktopActivity;
        this.checkBox = checkBox;
        this.endpoint = macEndpoint;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        int flag = RemoteDesktopActivity.DEFAULT_FLAG;
        AlertDialog alertDialog = this.dialog;
        // getButton(-1) asks for the positive button, which exists only after the dialog is shown.
        // Setting a View listener on it replaces the dialog's own handler, which would otherwise
        // dismiss the dialog on every press.
        alertDialog.getButton(-1).setOnClickListener(new ConnectClickListener(alertDialog, this.checkBox, this.nameInput, this.addressInput, this.summaryView, this.activity, this.endpoint));
    }
}
