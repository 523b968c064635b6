/*
 * Renders the spinner's String items as styled text rows, using the panel's ViewFactory and theme
 * colors. Drop-down rows reuse the same row builder and add the theme's surface color as
 * background.
 */
package app.editor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.imagecrop.ViewFactory;

import java.util.List;

public final class SpinnerAdapter extends ArrayAdapter {
    public final List list;
    public final DraftEditorView panel;

    public SpinnerAdapter(List items, DraftEditorView panel, Activity activity) {
        super(activity, android.R.layout.simple_spinner_item, items);
        this.list = items;
        this.panel = panel;
    }

    @Override public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        P2.i_2.f("parent", parent);
        View view = getView(position, convertView, parent);
        view.setBackgroundColor(this.panel.theme.surfaceColor);
        return view;
    }

    @Override public final View getView(int position, View convertView, ViewGroup parent) {
        P2.i_2.f("parent", parent);
        DraftEditorView placeChip = this.panel;
        // A new TextView is made on each call and convertView is never reused. Items must be
        // Strings, or the cast fails.
        TextView createTextView = ViewFactory.createTextView(placeChip.vf, (String) this.list.get(position), 14.0f, placeChip.theme.textColor, false, false, null, 56);
        // 16 is Gravity.CENTER_VERTICAL, which centres the text in the row's height. Padding is
        // 12dp left and right and 10dp top and bottom.
        createTextView.setGravity(16);
        ViewFactory htmlSpan = placeChip.vf;
        createTextView.setPadding(htmlSpan.dpToPx(12), placeChip.vf.dpToPx(10), placeChip.vf.dpToPx(12), placeChip.vf.dpToPx(10));
        return createTextView;
    }
}
