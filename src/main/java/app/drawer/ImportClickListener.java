/*
 * Confirms a date-or-week choice from a bottom sheet. On click it passes either a formatted date
 * or null to the date handler, then dismisses the sheet. It then passes a week cursor to the week
 * handler. The cursor comes from the ISO week of the picked date when the date button is checked,
 * otherwise from the year and week cells.
 */
package app.drawer;

import app.timetable.WeekCursor;

import app.glance.support.WidgetUtils;
import app.imagecrop.BottomSheetDialog;
import app.main.ActionHandler;
import app.util.BoolCell;
import app.util.DateField;

import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;

import java.util.Locale;

public final class ImportClickListener implements View.OnClickListener {
   public final BoolCell handled;
   public final ActionHandler dateHandler;
   public final RadioButton dateButton;
   public final DatePicker datePicker;
   public final BottomSheetDialog sheet;
   public final ActionHandler weekHandler;
   public final DateField yearCell;
   public final DateField weekCell;

   public ImportClickListener(BoolCell handled, ActionHandler dateHandler, RadioButton dateButton, DatePicker datePicker, BottomSheetDialog sheet, ActionHandler weekHandler, DateField yearCell, DateField weekCell) {
    this.handled = handled;
    this.dateHandler = dateHandler;
    this.dateButton = dateButton;
    this.datePicker = datePicker;
    this.sheet = sheet;
    this.weekHandler = weekHandler;
    this.yearCell = yearCell;
    this.weekCell = weekCell;
   }

   @Override
   public final void onClick(View view) {
     // Only the first click counts.
     if (!this.handled.value) {
    // The flag is set before either handler runs and before the sheet is dismissed, so clicks
    // arriving during the dismiss do nothing.
    this.handled.value = true;
    boolean checked = this.dateButton.isChecked();
    DatePicker picker = this.datePicker;
    String date = checked
            ? String.format(Locale.ROOT, "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth())
            : null;
    this.dateHandler.invoke(date);
    this.sheet.animateDismiss();
    WeekCursor value;
    if (this.dateButton.isChecked()) {
    value = WidgetUtils.isoWeekOf(String.format(Locale.ROOT, "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
  } else {
    // In week mode the date handler has already received null, and only the two cells decide the
    // cursor.
    value = new WeekCursor(this.yearCell.value, this.weekCell.value);
  }

     this.weekHandler.invoke(value);
  }
   }
}
