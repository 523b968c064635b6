/*
 * Rebuilds a FormField's editor-row background on each focus change, passing theme.accent when
 * focused and theme.hairline otherwise, and raises the row by 2dp only while it has focus. A new
 * drawable is created on every change instead of a stored one being reused.
 */
package app.login;

import android.view.View;

import app.theme.ThemeTokens;
import app.imagecrop.ViewFactory;

public final class FocusBackgroundListener implements View.OnFocusChangeListener {
   public final FormField holder;

   public FocusBackgroundListener(FormField holder) {
      this.holder = holder;
   }

   @Override
   public final void onFocusChange(View view, boolean hasFocus) {
      View row = this.holder.editorRow;
      ViewFactory styler = this.holder.styler;
      ThemeTokens theme = this.holder.theme;
      row.setBackground(ViewFactory.createBoxDrawable(styler, theme.parchmentSoft, 10, hasFocus ? theme.accent : theme.hairline, 8));
      row.setElevation(hasFocus ? styler.dpToPx(2) : 0.0F);
   }
}
