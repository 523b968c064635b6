/*
 * A FrameLayout with two modes. The one-argument constructor (type 0) gives a container that
 * ignores touches while disabled. The four-argument constructor (type 1) builds a title bar with a
 * centred single-line title and a focusable back button at the start edge. The back button wraps
 * onBack in an ActionClickListener and dims while pressed.
 */
package app.bridera;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.function.Clock;
import app.imagecrop.ButtonRoleDelegate;
import app.imagecrop.PressAlphaTouchListener;
import app.imagecrop.SvgIconView;
import app.imagecrop.ViewFactory;
import app.theme.ThemeTokens;
import app.util.Intrinsics;
import app.util.TouchState;

public final class ThemedTitleBar extends FrameLayout {
   /**
    * Set by the constructor to 0 or 1; only type 0 changes touch handling.
    */
   public final int type;

   public ThemedTitleBar(Context context) {
      super(context);
      this.type = 0;
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
      switch (this.type) {
         case 0:
            // A disabled container swallows all touches.
            Intrinsics.checkNotNullParameter("event", ev);
            // Returning false means neither this view nor its children handle the gesture.
            return this.isEnabled() ? super.dispatchTouchEvent(ev) : false;
         default:
            return super.dispatchTouchEvent(ev);
      }
   }

   public ThemedTitleBar(Context context, ThemeTokens theme, String title, Clock onBack) {
      super(context);
      this.type = 1;
      Intrinsics.checkNotNullParameter("theme", theme);
      Intrinsics.checkNotNullParameter("back", onBack);
      ViewFactory ui = new ViewFactory(context);
      TextView label = ViewFactory.createTextView$default(ui, title, 18.0F, theme.inkWhite, false, false, 600, 24);
      // 17 is Gravity.CENTER, so the text sits in the middle of the 44dp bar.
      label.setGravity(17);
      label.setMaxLines(1);
      // -1 is MATCH_PARENT: the title spans the full width minus the side margins.
      FrameLayout.LayoutParams centerLp = new FrameLayout.LayoutParams(-1, ui.dpToPx(44));
      // Equal 87dp margins on both sides keep the title centred and leave room for the back
      // button, which ends 15 + 30 = 45dp from the left.
      centerLp.leftMargin = ui.dpToPx((double)87);
      centerLp.rightMargin = ui.dpToPx((double)87);
      this.addView(label, centerLp);
      FrameLayout backBtn = new FrameLayout(context);
      // In white style the button uses parchmentDeep. Otherwise it is white at 20% opacity: 0.2 ×
      // 255 = 51 as alpha, with 255 for each colour channel.
      int bgColor = theme.whiteStyle ? theme.parchmentDeep : Color.argb((int)(kotlin.ranges.RangesKt.coerceIn(0.2, 0.0, 1.0) * 255), Color.red(-1), Color.green(-1), Color.blue(-1));
      backBtn.setBackground(ViewFactory.createBoxDrawable$default(ui, bgColor, 15, null, 12));
      SvgIconView icon = new SvgIconView(context, "arrow-left", theme.inkWhite, 2.1F, null, 16);
      int size = ui.dpToPx((double)18);
      // The icon is an 18dp square centred (gravity 17) inside the 30dp button.
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, 17);
      backBtn.addView(icon, lp);
      backBtn.setContentDescription("返回");
      // Clicks go through an ActionClickListener of kind 3 built around onBack.
      backBtn.setOnClickListener(new ActionClickListener(onBack, 3));
      backBtn.setFocusable(true);
      backBtn.setAccessibilityDelegate(new ButtonRoleDelegate(0));
      TouchState touch = new TouchState();
      touch.alpha = 1.0F;
      // TouchState starts at full alpha; the listener is given 0.7 as its pressed alpha.
      backBtn.setOnTouchListener(new PressAlphaTouchListener(touch, 0.7F));
      int backSize = ui.dpToPx((double)30);
      // 8388627 is Gravity.START | CENTER_VERTICAL, so the 30dp button sits at the start edge,
      // centred vertically.
      FrameLayout.LayoutParams backLp = new FrameLayout.LayoutParams(backSize, backSize, 8388627);
      backLp.leftMargin = ui.dpToPx(15);
      this.addView(backBtn, backLp);
   }
}
