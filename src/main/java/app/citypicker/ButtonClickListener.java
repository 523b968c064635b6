/*
 * Handles the picker dialog's buttons. An action of 0 only closes the dialog; any other action
 * first passes null to the selection callback and then closes it.
 */
package app.citypicker;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final int action;
    public final CityPickerDialog dialog;

    public ButtonClickListener(CityPickerDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.dialog.dismiss();
                return;
            default:
                CityPickerDialog d = this.dialog;
                d.onPlaceSelected.invoke(null);
                d.dismiss();
                return;
        }
    }
}
