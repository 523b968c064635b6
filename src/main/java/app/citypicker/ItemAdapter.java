/*
 * Builds the city picker's list rows from the dialog's filtered places, which are JSON objects
 * read by name, province_name and adcode. The count, the items and the rows all index that same
 * list. Each row is rebuilt from scratch, and the place whose adcode equals the dialog's title is
 * drawn as selected.
 */
package app.citypicker;

import app.imagecrop.SvgIconView;
import app.imagecrop.ViewFactory;
import app.theme.ThemeTokens;
import app.util.Checks;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

public final class ItemAdapter extends BaseAdapter {
    public final CityPickerDialog dialog;

    public ItemAdapter(CityPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final int getCount() {
        return this.dialog.filteredPlaces.size();
    }

    @Override
    public final Object getItem(int pos) {
        return (JSONObject) this.dialog.filteredPlaces.get(pos);
    }

    @Override
    public final long getItemId(int pos) {
        // The position doubles as the id, so ids stay stable only while the filtered list keeps
        // its order.
        return pos;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CityPickerDialog dialog = this.dialog;
        JSONObject place = (JSONObject) dialog.filteredPlaces.get(position);
        String adcode = place.optString("adcode");
        boolean selected = Checks.equal(adcode, dialog.title);

        Activity activity = dialog.activity;
        // convertView is ignored, so every call builds a new row instead of recycling an old one.
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(16);
        ViewFactory factory = dialog.viewFactory;
        ThemeTokens theme = dialog.theme;
        row.setMinimumHeight(factory.dpToPx(58));
        int h = factory.dpToPx(24);
        int v = factory.dpToPx(8);
        row.setPadding(h, v, h, v);
        // A selected row gets the accent colour at alpha 24 of 255, about 9% opacity; any other
        // row gets 0, a fully transparent background.
        row.setBackgroundColor(selected
                ? Color.argb(24, Color.red(theme.accent), Color.green(theme.accent), Color.blue(theme.accent))
                : 0);
        // The accessibility text joins name, province and adcode with spaces, e.g. "A B 1" for
        // name A, province B and code 1.
        String desc = place.optString("name") + " " + place.optString("province_name") + " " + place.optString("adcode");
        row.setContentDescription(desc);

        Activity ctx = dialog.activity;
        LinearLayout column = new LinearLayout(ctx);
        column.setOrientation(LinearLayout.VERTICAL);
        ViewFactory uf = dialog.viewFactory;
        String name = place.optString("name");
        Checks.checkNotNull("optString(...)", name);
        TextView nameView = ViewFactory.createTextView(uf, name, 15.0f, theme.ink, false, false, null, 56);
        column.addView(nameView);

        ViewFactory uf2 = dialog.viewFactory;
        String province = place.optString("province_name");
        Checks.checkNotNull("optString(...)", province);
        TextView provinceView = ViewFactory.createTextView(uf2, province, 11.0f, theme.inkMute, false, false, null, 56);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(-1, -2);
        lp2.topMargin = factory.dpToPx(3);
        column.addView(provinceView, lp2);

        // A width of 0 with weight 1 makes the text column take all the space left after the
        // trailing check icon or code label.
        row.addView(column, new LinearLayout.LayoutParams(0, -2, 1.0f));

        // A selected place ends with an 18dp accent checkmark; every other place ends with its
        // adcode label.
        if (selected) {
            SvgIconView check = new SvgIconView(dialog.activity, "check", theme.accent, 2.4f, null, 16);
            int size = factory.dpToPx(18);
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(size, size);
            row.addView(check, lp3);
        } else {
            ViewFactory uf3 = dialog.viewFactory;
            String code = place.optString("adcode");
            Checks.checkNotNull("optString(...)", code);
            TextView codeView = ViewFactory.createTextView(uf3, code, 11.0f, theme.inkMute, false, true, null, 40);
            row.addView(codeView);
        }

        return row;
    }
}
