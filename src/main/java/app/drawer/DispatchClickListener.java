/*
 * Routes clicks from several screens through one listener. The constructor stores two views and
 * two untyped objects, and onClick casts them according to action. Action 0 opens timetable
 * import, 1 commits a customization value, and 2 validates and applies a time window. Every other
 * value toggles an account selection. If the action does not match the argument types, the failure
 * is a ClassCastException at click time, not at construction.
 */
package app.drawer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.account3.AccountEditView;
import app.customization.CustomizationView;
import app.customization.SettingsPanel;
import app.timetable.Knot;

import cn.elrotro.tie.presentation.timetable.TimetableImportActivity;

// One listener class shared by several screens; action picks the behaviour.
public final class DispatchClickListener implements View.OnClickListener {
   public final int action;
   public final View view;
   public final View secondView;
   public final Object payload;
   public final Object extra;

   public DispatchClickListener(View view, View secondView, Object payload, Object extra, int action) {
          this.action = action;
          this.view = view;
          this.secondView = secondView;
          this.payload = payload;
          this.extra = extra;
   }

   @Override
   public final void onClick(View clicked) {
     switch (this.action) {
         case 0 -> {
             EventDetailView detailView = (EventDetailView) this.view;
             TextView anchor = (TextView) this.secondView;
             String batch = (String) this.payload;
             Knot knot = (Knot) this.extra;
             // Runs the detail view's edit callback before launching the import activity. The
             // activity receives the batch id and the timetable name stored in the knot's extra
             // JSON.
             detailView.onEdit.invoke();
             anchor.getContext().startActivity(new Intent(anchor.getContext(), TimetableImportActivity.class)
                     .putExtra("batch", batch).putExtra("name", knot.extra.optString("timetableName")));
         }
         case 1 -> {
             EditText input = (EditText) this.view;
             CustomizationView customizationView = (CustomizationView) this.secondView;
             String key = (String) this.payload;
             String value = (String) this.extra;
             // Detaches the focus listener first, so a later focus change on this field no longer
             // fires it once the value is committed.
             input.setOnFocusChangeListener(null);
             customizationView.changeCallback.invoke(key, value);
         }
         case 2 -> {
             Spinner startSpinner = (Spinner) this.view;
             Spinner endSpinner = (Spinner) this.secondView;
             SettingsPanel panel = (SettingsPanel) this.payload;
             AlertDialog dialog = (AlertDialog) this.extra;
             int start = startSpinner.getSelectedItemPosition();
             // The end spinner is offset by one, so equal positions still pass. Start 3 with end
             // position 3 gives end 4 and is accepted; end position 2 gives end 3 and is rejected.
             int end = endSpinner.getSelectedItemPosition() + 1;
             if (start >= end) {
                 Toast.makeText(panel.getContext(), "开始时间必须早于结束时间", 0).show();
             } else {
                 var listener = panel.timeWindowListener;
                 if (listener != null) {
                     listener.invoke(start, end);
                 }
                 // The dialog closes on valid input even when no listener is set. On invalid input
                 // it stays open and only the toast appears.
                 dialog.dismiss();
             }
         }
         default -> {
             AccountEditView editView = (AccountEditView) this.view;
             LinearLayout row = (LinearLayout) this.secondView;
             FrameLayout checkmark = (FrameLayout) this.payload;
             Context context = (Context) this.extra;
             editView.draft.selected ^= true;
             AccountEditView.updateCheckmark(checkmark, editView, context);
             // Event type 2048 is a window content change, so accessibility services re-read the
             // row after its checkmark flips.
             row.sendAccessibilityEvent(2048);
         }
     }
   }

}
