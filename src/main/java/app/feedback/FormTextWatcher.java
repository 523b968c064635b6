/*
 * TextWatcher whose mode picks the reaction to each text change, with target cast to the matching
 * type. Mode 0 forwards a FeedbackView's current title, content and category to its listener. Mode
 * 1 filters a CityPickerDialog's places by the typed query. Any other mode resets a
 * TimetableImportActivity's preview. All the work happens in onTextChanged.
 */
package app.feedback;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;

import app.citypicker.CityPickerDialog;
import app.picker2.ParamForwarder;

import cn.elrotro.tie.presentation.timetable.TimetableImportActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class FormTextWatcher implements TextWatcher {
    public final int mode;
    /**
     * Cast to FeedbackView, CityPickerDialog or TimetableImportActivity according to mode. A
     * mismatch fails with ClassCastException on the first text change.
     */
    public final KeyEvent.Callback target;

    public FormTextWatcher(KeyEvent.Callback callback, int i) {
        this.mode = i;
        this.target = callback;
    }

    private void onEditableFirst(Editable editable) {
    }

    private void onEditableSecond(Editable editable) {
    }

    private void onEditableThird(Editable editable) {
    }

    private void onSequenceFirst(CharSequence charSequence, int i, int i2, int i3) {
    }

    private void onSequenceSecond(CharSequence charSequence, int i, int i2, int i3) {
    }

    private void onSequenceThird(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        int i = this.mode;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (this.mode) {
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (this.mode) {
            case 0:
                FeedbackView feedbackView = (FeedbackView) this.target;
                ParamForwarder paramForwarder = feedbackView.listener;
                if (paramForwarder != null) {
                    // Both fields are read whole, not just the changed range, and nothing happens
                    // if no listener is set.
                    paramForwarder.invoke(feedbackView.titleInput.getText().toString(), feedbackView.contentInput.getText().toString(), feedbackView.state.category);
                    return;
                }
                return;
            case 1:
                CityPickerDialog cityPickerDialog = (CityPickerDialog) this.target;
                List list = cityPickerDialog.places;
                String text = String.valueOf(charSequence);
                // trim whitespace and byte order marks from both ends
                int end = text.length() - 1;
                int start = 0;
                boolean startFound = false;
                // The tested index advances from start until a non-trimmable character is found,
                // then moves back from end. For example, " Ab " ends with start 1 and end 2,
                // giving "Ab". Empty or all-blank text ends with start = end + 1, which gives an
                // empty query.
                while (start <= end) {
                    char charAt = text.charAt(!startFound ? start : end);
                    boolean trimmable = kotlin.text.CharsKt.isWhitespace(charAt) || charAt == '\ufeff';
                    if (!startFound) {
                        if (!trimmable) {
                            startFound = true;
                            continue;
                        }
                        start++;
                        continue;
                    }
                    if (!trimmable) {
                        break;
                    }
                    end--;
                }
                // Locale.ROOT keeps the lowercasing independent of the device language.
                String lowerCase = text.subSequence(start, end + 1).toString().toLowerCase(Locale.ROOT);
                P2.i_2.e("toLowerCase(...)", lowerCase);
                List arrayList = list;
                // An empty query keeps the full places list object itself, not a copy.
                if (lowerCase.length() != 0) {
                    ArrayList arrayList2 = new ArrayList();
                    for (Object t : list) {
                        JSONObject jSONObject = (JSONObject) t;
                        // Each place's name, province name and adcode are joined with spaces and
                        // lowercased, so the query is tested against all three at once.
                        StringBuilder sb = new StringBuilder();
                        sb.append(jSONObject.optString("name"));
                        sb.append(" ");
                        sb.append(jSONObject.optString("province_name"));
                        sb.append(" ");
                        sb.append(jSONObject.optString("adcode"));
                        String lowerCase2 = sb.toString().toLowerCase(Locale.ROOT);
                        P2.i_2.e("toLowerCase(...)", lowerCase2);
                        // Places for which X2.j_2.R returns true are kept in their original order.
                        if (X2.j_2.R(lowerCase2, lowerCase, false)) {
                            arrayList2.add(t);
                        }
                    }
                    arrayList = arrayList2;
                }
                // The adapter is notified only after the new list is in place.
                cityPickerDialog.filteredPlaces = arrayList;
                cityPickerDialog.placeAdapter.notifyDataSetChanged();
                return;
            default:
                TimetableImportActivity timetableImportActivity = (TimetableImportActivity) this.target;
                int i4 = TimetableImportActivity.DEFAULT_VALUE;
                // Any text change discards the current preview.
                timetableImportActivity.resetPreview();
                return;
        }
    }
}
