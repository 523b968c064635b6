/*
 * On click, applies a copy of the controller's workspace built with the stored window id as its
 * second argument, passing false. Both switch branches do exactly the same thing, so mode does not
 * change the outcome.
 */
package app.bridera;

import android.view.View;

import app.layout.Workspace;
import app.bridera.tasks.CarVideoManager;

import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.List;

public final class LayoutClickListener implements View.OnClickListener {
   public final int windowId;
   public final int mode;
   public final CarVideoManager controller;

   /**
    * The argument order is windowId, mode, controller.
    */
   public LayoutClickListener(int windowId, int mode, CarVideoManager controller){
      this.mode = mode;
      this.controller = controller;
      this.windowId = windowId;
   }

   @Override
   public final void onClick(View it) {
      int mode = this.mode;
      int windowId = this.windowId;
      CarVideoManager controller = this.controller;
      List pinnedPackages = BrideRaActivity.pinnedPackages;
      switch(mode) {
         case 0: {
            Workspace workspace = controller.workspace;
            controller.applyWorkspace(Workspace.copy(workspace, null, windowId, null, null, 13), false);
            return;
         }
         default: {
            Workspace workspace = controller.workspace;
            controller.applyWorkspace(Workspace.copy(workspace, null, windowId, null, null, 13), false);
            return;
         }
      }
   }
}
