/*
 * Acts as the drop target for one window's view. It accepts only drags whose clip label is
 * "car-pane" and dims the view while such a drag is over it. On drop it reads the dragged window
 * id from the clip text, moves that pane to this window's position in the pane list, and applies
 * the reordered workspace. Weights stay with positions, not with panes.
 */
package app.bridera;

import android.content.ClipData;
import android.content.ClipDescription;
import android.view.DragEvent;
import android.view.View;

import app.bridera.tasks.CarVideoManager;
import app.collect.CollectionUtils;
import app.collect.IndexUtils;
import app.collect.Lists;
import app.layout.Pane;
import app.layout.Workspace;
import app.text.IntParser;
import app.util.Intrinsics;

import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class WindowDragListener implements View.OnDragListener {
   public final int windowId;
   public final CarVideoManager controller;

   public WindowDragListener(int windowId, CarVideoManager controller){
      this.windowId = windowId;
      this.controller = controller;
   }

   @Override
   public final boolean onDrag(View view, DragEvent event) {
      int windowId = this.windowId;
      CarVideoManager controller = this.controller;
      List pinnedPackages = BrideRaActivity.pinnedPackages;
      switch(event.getAction()) {
         case 1:
            ClipDescription description = event.getClipDescription();
            // At drag start, returning true only for the "car-pane" label registers interest. Any
            // other drag gets false, and this view then receives no further events for it.
            return Intrinsics.areEqual(description != null ? description.getLabel() : null, "car-pane");
         case 3:
            // Alpha is restored first, since entering the view dimmed it.
            view.setAlpha(1.0F);
            ClipData clipData = event.getClipData();
            Integer dragged = null;
            if(clipData != null){
               ClipData.Item item = clipData.getItemAt(0);
               if(item != null){
                  CharSequence text = item.getText();
                  if(text != null){
                     // dragged stays null when the clip, its first item or its text is missing,
                     // and the drop then changes nothing.
                     dragged = IntParser.parse(text.toString());
                  }
               }
            }

            if(dragged != null){
               int draggedId = dragged;
               // Dropping a window onto itself leaves the workspace untouched.
               if(draggedId != windowId) {
                  Workspace workspace = controller.workspace;
                  List panes = workspace.panes;
                  Iterator paneIterator = panes.iterator();
                  int from = 0;

                  // from becomes the dragged pane's list index, or -1 when no pane has that id.
                  while (true) {
                     if (!paneIterator.hasNext()) {
                        from = -1;
                        break;
                     }
                     if (((Pane) paneIterator.next()).id == draggedId) {
                        break;
                     }
                     from++;
                  }
                  //目标窗口的位置
                  int to = -1;
                  int position = 0;
                  Iterator targetIterator = panes.iterator();

                  while(targetIterator.hasNext()) {
                     if (((Pane) targetIterator.next()).id == windowId) {
                        to = position;
                        break;
                     }
                     position++;
                  }

                  // Both windows must still be in the list, otherwise an IllegalArgumentException
                  // is thrown.
                  if (from < 0 || to < 0) {
                     throw new IllegalArgumentException("Failed requirement.");
                  }

                  ArrayList ordered = Lists.toMutableList(panes);
                  // Remove, then insert at the target index. With [A,B,C], dragging A onto C gives
                  // [B,C,A]; dragging C onto A gives [C,A,B].
                  ordered.add(to, ordered.remove(from));

                  ArrayList reweighted = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(ordered));
                  int count = ordered.size();

                  // For example, panes [A,B] with weights [2,1] reordered to [B,A] become B with
                  // weight 2 and A with weight 1.
                  for(int index = 0; index < count; index++) {
                     if (index < 0) {
                        IndexUtils.throwIndexOverflow();
                     }

                     // 新顺序中的窗口沿用原位置的权重
                     reweighted.add(Pane.copy((Pane)ordered.get(index), ((Pane)panes.get(index)).weight, null, 11));
                  }

                  // Applies a workspace copy holding the reweighted list, with draggedId as its
                  // second argument and true as the flag.
                  controller.applyWorkspace(Workspace.copy(workspace, reweighted, draggedId, null, null, 12), true);
               }
            }
            return true;
         case 4:
         case 6:
            // Ending the drag and leaving the view both undo the dimming.
            view.setAlpha(1.0F);
            return true;
         case 5:
            // Dims the view while an accepted drag is over it.
            view.setAlpha(0.75F);
            return true;
         default:
            // Other actions, such as location updates, are acknowledged with true.
            return true;
      }
   }

}
