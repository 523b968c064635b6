/*
 * Runs one of five window actions on the CarVideoManager for one window id, chosen by the mode
 * fixed at construction. call() returns Unit.INSTANCE, except mode 2, which throws when no pane
 * has that id.
 */
package app.bridera;

import kotlin.Unit;
import app.function.Clock;
import app.bridera.tasks.CarVideoManager;
import app.layout.Pane;
import app.layout.Workspace;

import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.Iterator;
import java.util.List;

public final class ActionTask implements Clock {
   public final int mode;
   public final CarVideoManager controller;
   public final int windowId;

   @Override
   public final Object call(){
      int mode = this.mode;
      int windowId = this.windowId;
      CarVideoManager controller = this.controller;
      List pinnedPackages = BrideRaActivity.pinnedPackages;
      switch(mode){
         case 0: {
            Workspace workspace = controller.workspace;
            // Builds a new Workspace from the current one with windowId passed as its second
            // argument and applies it with false. It then requests a keyframe for the same window.
            controller.applyWorkspace(Workspace.copy(workspace, null, windowId, null, null, 13), false);
            controller.requestKeyframe(windowId);
            return Unit.INSTANCE;
         }
         case 1:
            controller.detachWindow(windowId);
            return Unit.INSTANCE;
         case 2: {
            Workspace workspace = controller.workspace;
            List panes = workspace.panes;
            // An empty pane list, or a windowId with no matching pane, falls through to the throw.
            // For example, panes with ids 1 and 2 and windowId 3 give an IllegalArgumentException.
            if (!panes.isEmpty()) {
               Iterator paneIterator = panes.iterator();
               while (paneIterator.hasNext()) {
                  if (((Pane)paneIterator.next()).id == windowId) {
                     controller.applyWorkspace(Workspace.copy(workspace, null, windowId, windowId, null, 9), true);
                     return Unit.INSTANCE;
                  }
               }
            }
            throw new IllegalArgumentException("Failed requirement.");
         }
         case 3:
            controller.closeWindow(windowId);
            return Unit.INSTANCE;
         // Every mode above 3, and any negative mode, restores the window.
         default:
            controller.restoreWindow(windowId);
            return Unit.INSTANCE;
      }

   }
   /**
    * The argument order is windowId, mode, controller, which differs from the order the fields are
    * declared in.
    */
   public ActionTask(int windowId,int mode,CarVideoManager controller){
      this.mode = mode;
      this.controller = controller;
      this.windowId = windowId;
   }
}
