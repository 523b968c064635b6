/*
 * Handles the connect button of the credentials dialog. It checks the user name and password, then
 * stops device discovery, locks the button and starts a new session generation. The network work
 * and the result reporting are then handed to a ConnectTask on the activity's ioExecutor, so this
 * listener only reads the dialog fields and updates activity state on the main thread.
 */
package app.discovery;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import app.remote.frame.RemoteScreenClient;
import app.text.StringSplitter;

import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity;

public final class ConnectClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final CheckBox remember;
    public final MacEndpoint target;
    public final EditText user;
    public final EditText pass;
    public final TextView status;
    public final RemoteDesktopActivity activity;

    public ConnectClickListener(AlertDialog alertDialog, CheckBox checkBox, EditText editText, EditText editText2, TextView textView, RemoteDesktopActivity remoteDesktopActivity, MacEndpoint macEndpoint) {
        this.user = editText;
        this.pass = editText2;
        this.status = textView;
        this.activity = remoteDesktopActivity;
        this.dialog = alertDialog;
        this.remember = checkBox;
        this.target = macEndpoint;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EditText editText = this.user;
        EditText editText2 = this.pass;
        TextView textView = this.status;
        RemoteDesktopActivity activity = this.activity;
        AlertDialog alertDialog = this.dialog;
        CompoundButton compoundButton = this.remember;
        MacEndpoint macEndpoint = this.target;
        ServiceDiscovery discovery;
        int classInit = RemoteDesktopActivity.CLASS_INIT;
        // Only the user name is trimmed; the password is kept exactly as typed, so spaces around
        // it are sent as part of it.
        String user = StringSplitter.trim(editText.getText().toString()).toString();
        String password = editText2.getText().toString();
        // If either field is empty, the error text is shown and the method returns before any
        // state changes, so discovery keeps running and the button stays enabled.
        if (user.length() == 0 || password.length() == 0) {
            textView.setText("请填写 Mac 用户名和登录密码");
            textView.setVisibility(0);
            return;
        }
        // Setting connecting makes the device-list callback drop new results, so the list stops
        // changing while this attempt runs.
        activity.connecting = true;
        discovery = activity.discovery;
        discovery.stopDiscovery();
        activity.mainHandler.removeCallbacks(activity.searchTimeoutTask);
        // Button -1 is the dialog's positive button; it stays disabled with the progress label,
        // which blocks a second parallel attempt from this dialog.
        alertDialog.getButton(-1).setEnabled(false);
        alertDialog.getButton(-1).setText("正在连接…");
        textView.setVisibility(8);
        // Increasing the generation makes tasks still holding the old value skip their work. For
        // example, a frame task carrying 3 is ignored once this sets the generation to 4.
        activity.sessionGeneration++;
        final int generation = activity.sessionGeneration;
        RemoteScreenClient session = new RemoteScreenClient();
        activity.connection = session;
        final boolean remember = compoundButton.isChecked();
        activity.ioExecutor.execute(new ConnectTask(session, macEndpoint, user, password, activity, generation, alertDialog, remember, textView));
    }
}
