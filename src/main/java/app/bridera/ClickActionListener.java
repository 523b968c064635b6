/*
 * Routes a view click to one of several hosts chosen by type, passing position as a page, value,
 * weekday, callback argument or tab index. Case 2 toggles a weekday in an event draft's recurring
 * days and then refreshes the editor; the other cases forward the position directly. The host must
 * be the class that matches type, or the cast fails.
 */
package app.bridera;

import android.view.View;

import app.collect.CollectionsKt;
import app.editor.DraftEditorView;
import app.function.Callback;
import app.imagecrop.ValueSlider;
import app.agreement.AgreementView;
import app.timetable.EventDraft;

import java.util.ArrayList;
import java.util.List;

public final class ClickActionListener implements View.OnClickListener {
   public final int type;
   public final Object host;
   /**
    * Its meaning depends on type: page index, slider value, weekday, callback argument or tab
    * index.
    */
   public final int position;

   /**
    * Argument order differs from field order: position comes first.
    */
   public ClickActionListener(int position, int type, Object host) {
      this.type = type;
      this.host = host;
      this.position = position;
   }

   @Override
   public final void onClick(View view) {
      switch (this.type) {
         case 0:
            ((LauncherView)this.host).setCurrentPage(this.position);
            break;
         case 1:
            {
               ValueSlider slider = (ValueSlider)this.host;
               // A disabled slider ignores clicks.
               if (!slider.disabled) {
                  slider.commit(this.position);
               }
               break;
            }
         case 2:
            {
               DraftEditorView editor = (DraftEditorView)this.host;
               EventDraft draft = editor.draft;
               // Example: with days [1, 3], clicking 3 leaves [1]. With days [3], clicking 3 does
               // nothing. With [3], clicking 5 gives [3, 5].
               int size = draft.recDays.size();
               int day = this.position;
               // Toggles the day, but never removes the last selected one.
               if (size > 1 || !draft.recDays.contains(day)) {
                  // Any change to the days resets the week start (priority) to 1.
                  draft.priority = 1;
                  List days;
                  // Removal builds a new list with every entry equal to day filtered out and keeps
                  // the rest in order.
                  if (draft.recDays.contains(day)) {
                     Iterable current = draft.recDays;
                     ArrayList kept = new ArrayList();
                     days = kept;

                     for (Object element : current) {
                        if (((Number)element).intValue() != day) {
                           kept.add(element);
                        }
                     }
                  } else {
                     // Adding appends the day at the end, so the list is in click order, not
                     // sorted.
                     days = CollectionsKt.toMutableList(CollectionsKt.plus(draft.recDays, day));
                  }

                  // A fresh list is assigned instead of editing recDays in place; the editor then
                  // redraws from the draft.
                  draft.recDays = days;
                  editor.refreshContent();
               }
               break;
            }
         case 3:
            ((Callback)this.host).invoke(this.position);
            break;
         default:
            ((AgreementView)this.host).selectTab(this.position);
      }
   }
}
