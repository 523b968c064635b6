/*
 * Switches three views whenever the radio group's selection changes. When the given radio button
 * is the checked one, the date picker shows and the text view and linear layout hide; any other
 * checked id reverses that.
 */
package app.drawer;

import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public final class CheckedVisibilityListener implements RadioGroup.OnCheckedChangeListener {
    public final DatePicker datePicker;
    public final RadioButton radioButton;
    public final TextView textView;
    public final LinearLayout linearLayout;

    public CheckedVisibilityListener(DatePicker datePicker,
                                     RadioButton radioButton,
                                     TextView textView,
                                     LinearLayout linearLayout) {
        this.datePicker = datePicker;
        this.radioButton = radioButton;
        this.textView = textView;
        this.linearLayout = linearLayout;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Visibility 0 is View.VISIBLE and 8 is View.GONE, so a hidden view takes no layout space.
        // A cleared group reports -1, which never matches the button id, so the text and layout
        // show.
        this.datePicker.setVisibility(checkedId == this.radioButton.getId() ? 0 : 8);
        this.textView.setVisibility(checkedId == this.radioButton.getId() ? 8 : 0);
        this.linearLayout.setVisibility(checkedId != this.radioButton.getId() ? 0 : 8);
    }
}
