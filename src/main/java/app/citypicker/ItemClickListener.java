/*
 * Passes a tapped list entry to the dialog's selection callback and then closes the dialog.
 */
package app.citypicker;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final CityPickerDialog dialog;

    public ItemClickListener(CityPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView adapter, View view, int position, long id) {
        try {
            CityPickerDialog d = this.dialog;
            JSONObject o = (JSONObject) d.filteredPlaces.get(position);
            // Serialising and reparsing gives the callback its own copy, so changes to it cannot
            // reach the entry still held in the filtered list.
            JSONObject copy = new JSONObject(o.toString());
            d.onPlaceSelected.invoke(copy);
            d.dismiss();
        } catch (Throwable thrown) {
            // Any failure, including a checked JSON parse error, is rethrown unchanged without
            // being declared.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
