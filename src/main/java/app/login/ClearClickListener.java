/*
 * Click listener for a FormField: mode 0 empties the field's editor and then focuses it, and any
 * other mode only moves focus to the editor.
 */
package app.login;

import android.view.View;

public final class ClearClickListener implements View.OnClickListener {
   public final int mode;
   public final FormField holder;

   public ClearClickListener(FormField holder, int mode) {
      this.mode = mode;
      this.holder = holder;
   }

   @Override
   public final void onClick(View view) {
      switch (this.mode) {
         case 0:
            this.holder.editor.setText("");
            this.holder.editor.requestFocus();
            break;
         default:
            this.holder.editor.requestFocus();
      }
   }
}
