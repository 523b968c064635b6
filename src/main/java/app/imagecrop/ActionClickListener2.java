/*
 * Click listener that makes the bound bottom sheet dialog animate its dismissal. Action code 0 and
 * every other code lead to the same call.
 */
package app.imagecrop;

import android.view.View;

public final class ActionClickListener2 implements View.OnClickListener {
   public final int action;
   public final BottomSheetDialog target;
   public ActionClickListener2(BottomSheetDialog target, int action) {
      super();
      this.action = action;
      this.target = target;
   }

   public void onClick(View view) {
      switch(action) {
      case 0:
         this.target.animateDismiss();
         break;
      default:
         this.target.animateDismiss();
      }
   }
}
