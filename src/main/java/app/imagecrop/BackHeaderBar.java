/*
 * Builds a header row with a tappable back arrow on the left, a one-line centered title and an
 * empty slot on the right. Both side slots are 64dp wide, so the weighted title stays centered in
 * the bar. Taps on the arrow go to an ActionClickListener built from onClick.
 */
package app.imagecrop;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elrotro.tie.MainActivity;

import app.util.TouchState;
import app.bridera.ActionClickListener;
import app.function.Clock;

public final class BackHeaderBar extends LinearLayout {
    public BackHeaderBar(MainActivity activity, String title, Clock onClick) {
        super(activity);
        ViewFactory ui = new ViewFactory(activity);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(ui.dpToPx(8), 0, ui.dpToPx(8), 0);

        FrameLayout leftContainer = new FrameLayout(activity);
        FrameLayout backButton = new FrameLayout(activity);
        backButton.setContentDescription("\u8fd4\u56de");
        backButton.setFocusable(true);
        backButton.setAccessibilityDelegate(new ButtonRoleDelegate(0));
        TouchState pressStateH = new TouchState();
        pressStateH.alpha = 1.0F;
        backButton.setOnTouchListener(new PressAlphaTouchListener(pressStateH, 0.2F));
        backButton.setOnClickListener(new ActionClickListener(onClick, 4));

        // Icon
        SvgIconView icon = new SvgIconView(activity, "arrow-left", Color.rgb(36, 50, 54), 0.0F, null, 24);
        // Mask 24 sets bits 8 and 16 of the SvgIconView constructor, so the arrow gets stroke
        // width 1.9 and no fill, whatever the 0.0F and null passed. It sits in a 23dp box at the
        // start of the 40x44dp touch target.
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                ui.dpToPx(23), ui.dpToPx(23), Gravity.START | Gravity.CENTER_VERTICAL);
        backButton.addView(icon, iconParams);

        FrameLayout.LayoutParams buttonLp = new FrameLayout.LayoutParams(ui.dpToPx(40), ui.dpToPx(44));
        leftContainer.addView(backButton, buttonLp);
        addView(leftContainer, new LinearLayout.LayoutParams(ui.dpToPx(64), ui.dpToPx(44)));

        // Mask 24 clears bold and monospace but leaves weight 600 in place.
        TextView titleView = ViewFactory.createTextView(ui, title, 17.0F, Color.rgb(36, 50, 54), false, false, 600, 24);

        titleView.setGravity(Gravity.CENTER);
        titleView.setMaxLines(1);
        addView(titleView, new LinearLayout.LayoutParams(0, ui.dpToPx(44), 1.0F));

        FrameLayout rightContainer = new FrameLayout(activity);
        addView(rightContainer, new LinearLayout.LayoutParams(ui.dpToPx(64), ui.dpToPx(44)));
    }
}
