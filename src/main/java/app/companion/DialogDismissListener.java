/*
 * Clears a dialog owner's reference to a dialog once that dialog is dismissed, with classId
 * choosing the owner type and field. Owner and dialog are cast according to the id, so each id
 * must be paired with matching types or the listener throws ClassCastException.
 */
package app.companion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import app.account2.KnotFormController;
import app.citypicker.CityPickerDialog;
import app.drawer.DialogController;

import java.io.Closeable;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int classId;
    public final Closeable owner;
    public final Dialog dialog;

    public DialogDismissListener(Closeable owner, Dialog dialog, int i) {
        this.classId = i;

        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int i = this.classId;
        Dialog el = this.dialog;
        Closeable owner = this.owner;
        switch (i) {
            case 0:
                CheckinPresenter presenter = (CheckinPresenter) owner;
                CityPickerDialog dialog = (CityPickerDialog) el;
                // The identity check leaves the field alone if a newer dialog replaced this one
                // before the old one finished dismissing.
                if (presenter.cityDialog == dialog) {
                    presenter.cityDialog = null;
                }
                break;
            case 1:
                CheckinPresenter checkinPresenter = (CheckinPresenter) owner;
                AlertDialog dialog2 = (AlertDialog) el;
                // This owner tracks its open dialogs in a collection, so the dismissed one is
                // removed rather than compared.
                checkinPresenter.dialogs.remove(dialog2);
                break;
            case 2:
                DialogController dialogController = (DialogController) owner;
                AlertDialog alertDialog = (AlertDialog) el;
                // Same identity check as case 0, so a newer dialog stored in the field is kept.
                if (dialogController.dialog == alertDialog) {
                    dialogController.dialog = null;
                }
                break;
            case 3:
                KnotFormController controller = (KnotFormController) owner;
                AlertDialog dialog3 = (AlertDialog) el;
                if (controller.alertDialog == dialog3) {
                    controller.alertDialog = null;
                }
                break;
            default:
                KnotFormController knotFormController = (KnotFormController) owner;
                CityPickerDialog dialog4 = (CityPickerDialog) el;
                // The default id covers the form's city picker, with the same identity check.
                if (knotFormController.cityPicker == dialog4) {
                    knotFormController.cityPicker = null;
                }
                break;
        }
    }
}
