/*
 * Builds the header's single back button: an 18 dp arrow icon centered (gravity 17) in a 44 dp
 * frame placed inside this layout. Clicks go to the supplied callback through an
 * ActionClickListener. Presses go to a PressAlphaTouchListener built with a 0.7 factor and a
 * TouchState whose scale starts at 1.
 */
package app.webview;

import app.bridera.ActionClickListener;
import app.function.Clock;
import app.dispatch.DispatchRunnable;
import app.theme.ThemeTokens;
import app.util.TouchState;

import android.content.Context;
import android.widget.FrameLayout;

import app.imagecrop.ButtonRoleDelegate;
import app.imagecrop.PressAlphaTouchListener;
import app.imagecrop.SvgIconView;
import app.imagecrop.ViewFactory;

public final class AtlasHeader extends FrameLayout {
   public final ViewFactory layoutHelper;
   /**
    * Public so MemoryAtlasView.refreshTheme can replace this button's background and icon when the
    * theme flips, so the styling set here is only the initial look.
    */
   public final FrameLayout backButton;

   public AtlasHeader(Context context, ThemeTokens theme, Clock onBack) {
      super(context);
      this.layoutHelper = new ViewFactory(context);
      SvgIconView backIcon = new SvgIconView(context, "arrow-left", theme.ink, 2.1F, null, 16);
      this.backButton = new FrameLayout(context);
      this.backButton.setBackground(this.layoutHelper.createDrawable(theme.parchmentSoft, 22, theme.hairline, 1));
      this.backButton.addView(backIcon, new FrameLayout.LayoutParams(this.layoutHelper.dpToPx(18.0), this.layoutHelper.dpToPx(18.0), 17));
      this.backButton.setContentDescription("返回");
      this.backButton.setOnClickListener(new ActionClickListener(onBack, 15));
      this.backButton.setFocusable(true);
      this.backButton.setAccessibilityDelegate(new ButtonRoleDelegate(0));
      TouchState touchState = new TouchState();
      touchState.scale = 1.0F;
      this.backButton.setOnTouchListener(new PressAlphaTouchListener(touchState, 0.7F));
      // 8388627 is Gravity.START | CENTER_VERTICAL, so the button keeps to the leading edge in
      // right-to-left layouts too.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
         this.layoutHelper.dpToPx(44.0), this.layoutHelper.dpToPx(44.0), 8388627
      );
      params.leftMargin = this.layoutHelper.dpToPx(8.0);
      this.addView(this.backButton, params);
      this.backButton.post(new DispatchRunnable(28, this));
   }
}
