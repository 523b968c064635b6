/*
 * Starts one of two long-press actions chosen by kind. Kind 0 begins a drag of a phone app; any
 * other kind forwards the sidebar entry to its dock listener. The drag's clip label phone-app is
 * what DragDropListener checks before it accepts a drop.
 */
package app.bridera;

import android.content.ClipData;
import android.view.View;
import android.widget.LinearLayout;

import adb.AppInfo;
import app.util.Intrinsics;

public final class LongClickListener implements View.OnLongClickListener {
   public final int kind;
   public final LinearLayout layout;
   public final Object item;

   public LongClickListener(LinearLayout layout, Object item, int kind) {
      this.kind = kind;
      this.layout = layout;
      this.item = item;
   }

   @Override
   public final boolean onLongClick(View view) {
      switch (this.kind) {
         case 0:
            {
               AppInfo app = (AppInfo)this.item;
               // The clip text carries the package name that the drop target reads back.
               ClipData data = ClipData.newPlainText("phone-app", app.packageName);
               View source = this.layout;
               // Returns whether the drag started, so a failed start leaves the long press
               // unconsumed.
               return source.startDragAndDrop(data, new View.DragShadowBuilder(source), app.packageName, 0);
            }
         default:
            {
               SidebarView sidebar = (SidebarView)this.layout;
               AppEntry entry = (AppEntry)this.item;
               ActionHandler listener = sidebar.dockListener;
               Intrinsics.checkNotNull(view);
               // ActionHandler.invoke receives the entry and the pressed view; its type 0 branch
               // uses that view as the popup menu's anchor.
               listener.invoke(entry, view);
               return true;
            }
      }
   }
}
