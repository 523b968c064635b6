package E;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import app.citypicker.CityPickerDialog;

/**
 * A runnable chosen by kind. Kind 23 runs once the city picker is showing: it keeps the keyboard
 * closed, so the list is seen whole until the search box is tapped.
 */
public final class k_2 implements Runnable {
    public final int kind;
    public final Object target;

    public k_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        CityPickerDialog dialog = (CityPickerDialog) target;
        InputMethodManager imm = (InputMethodManager) dialog.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(dialog.rootLayout.getWindowToken(), 0);
    }
}
