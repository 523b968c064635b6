/*
 * Makes a launcher cell a drop target for phone-app drags started by LongClickListener's kind 0
 * branch. Only drags labelled phone-app are accepted. The cell dims while a drag is over it, and a
 * drop hands the dragged package and this cell's package to owner.pageHolder.
 */
package app.bridera;

import android.content.ClipData;
import android.content.ClipDescription;
import android.view.DragEvent;
import android.view.View;

import adb.AppInfo;
import app.util.Intrinsics;

public final class DragDropListener implements View.OnDragListener {
   public final LauncherView owner;
   public final AppInfo item;

   public DragDropListener(LauncherView owner, AppInfo item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public boolean onDrag(View v, DragEvent event) {
      // 1 started, 3 drop, 4 ended, 5 entered, 6 exited.
      switch (event.getAction()) {
         case 1:
            ClipDescription description = event.getClipDescription();
            // Returning false, for a drag with another label or no description, means this view
            // gets no further events from that drag.
            return Intrinsics.areEqual(description != null ? description.getLabel() : null, (CharSequence)"phone-app");
         case 3:
            // Alpha is restored here as well, so the cell is not left dimmed after a drop.
            v.setAlpha(1.0F);
            ClipData clipData = event.getClipData();
            if (clipData != null) {
               // Only the first clip item is read; its text is the package name set when the drag
               // started.
               ClipData.Item clipItem = clipData.getItemAt(0);
               if (clipItem != null) {
                  CharSequence text = clipItem.getText();
                  if (text != null) {
                     String draggedPackage = text.toString();
                     if (draggedPackage != null) {
                        // The first argument is the dragged package, the second is the package of
                        // the cell under the drop.
                        this.owner.pageHolder.invoke(draggedPackage, this.item.packageName);
                     }
                  }
               }
            }

            return true;
         case 4:
         case 6:
            v.setAlpha(1.0F);
            return true;
         case 2:
         default:
            return true;
         case 5:
            // Dims the cell while the drag is over it; exited, ended and drop set the alpha back
            // to 1.
            v.setAlpha(0.55F);
            return true;
      }
   }
}
