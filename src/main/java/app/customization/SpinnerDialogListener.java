/*
 * Once the dialog is shown, takes over the AlertDialog's positive button. Both spinners, the host
 * panel and the dialog are handed to app.drawer.DispatchClickListener with variant 2. That class
 * is distinct from the same-named listener in this package.
 */
package app.customization;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Spinner;

import app.drawer.DispatchClickListener;

public final class SpinnerDialogListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final Spinner leftSpinner;
    public final Spinner rightSpinner;
    public final SettingsPanel host;

    public SpinnerDialogListener(AlertDialog dialog, Spinner spinner, Spinner spinner2, SettingsPanel settingsPanel) {
        this.dialog = dialog;
        this.leftSpinner = spinner;
        this.rightSpinner = spinner2;
        this.host = settingsPanel;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog dialog = this.dialog;
        // getButton(-1) is the positive button, which exists only after the dialog is shown.
        // Setting a listener on it directly replaces the default one that dismisses the dialog, so
        // closing it is left to the new listener.
        dialog.getButton(-1).setOnClickListener(new DispatchClickListener(this.leftSpinner, this.rightSpinner, this.host, dialog, 2));
    }
}
