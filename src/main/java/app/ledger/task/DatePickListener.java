/*
 * Takes the date chosen in a DatePickerDialog, stores it in the shared DateHolder and writes it
 * onto the button. Later readers of the holder therefore see the same date the label shows.
 */
package app.ledger.task;

import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.DatePicker;

import java.time.LocalDate;

import app.util.DateHolder;

public final class DatePickListener implements DatePickerDialog.OnDateSetListener {
    public final DateHolder date;
    public final Button dateButton;

    public DatePickListener(DateHolder dateHolder, Button button) {
        this.date = dateHolder;
        this.dateButton = button;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
        // The picker counts months from 0, so 1 is added: picking March reports i2 = 2, giving
        // month 3.
        LocalDate newDate = LocalDate.of(i, i2 + 1, i3);
        date.value = newDate;
        dateButton.setText(newDate.toString());
    }
}
