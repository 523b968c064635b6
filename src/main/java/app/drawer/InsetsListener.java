/*
 * Recomputes both top margins from the card's original margin each time window insets arrive, so
 * the card sits the status-bar height lower and the arrow stays directly above it.
 */
package app.drawer;

import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps the quick-create card and its pointer below the status bar: both move down by the top
 * system-bar inset from where the overlay placed them.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final FrameLayout.LayoutParams cardParams;
    public final View frame;
    public final View card;
    public final FrameLayout.LayoutParams arrowParams;
    public final int arrowHeight;
    public final View arrow;
    public final int cardTop;

    public InsetsListener(FrameLayout.LayoutParams cardParams, View frame, View card, FrameLayout.LayoutParams arrowParams, int arrowHeight, View arrow) {
        this.cardParams = cardParams;
        this.frame = frame;
        this.card = card;
        this.arrowParams = arrowParams;
        this.arrowHeight = arrowHeight;
        this.arrow = arrow;
        // The margin is read once here; reading it again in each callback would add the inset on
        // top of an already shifted margin.
        this.cardTop = cardParams.topMargin;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        int top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
        cardParams.topMargin = cardTop + top;
        // With cardTop 100, an inset of 24 and arrowHeight 10, the card goes to 124 and the arrow
        // to 114, ending where the card begins.
        arrowParams.topMargin = cardTop + top - arrowHeight;
        card.setLayoutParams(cardParams);
        arrow.setLayoutParams(arrowParams);
        // The insets are returned unchanged after being read.
        return insets;
    }
}
