/*
 * A LinearLayout that caps its measured size, by kind. Kind 0 fixes the width at the parent's
 * width or 430dp, whichever is smaller. Other kinds cap height for a bottom sheet.
 */
package app.login;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.imagecrop.BottomSheetDialog;

public final class MaxSizeLayout extends LinearLayout {
    public final int kind;
    public final KeyEvent.Callback host;

    public MaxSizeLayout(Activity activity, KeyEvent.Callback callback, int i) {
        super(activity);
        this.kind = i;
        this.host = callback;
    }

    @Override // android.widget.LinearLayout
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        switch (this.kind) {
            case 0:
                // 1073741824 is MeasureSpec.EXACTLY. Example: a 1080px parent where dpToPx(430) is
                // 1290px gives min(1080, 1290) = 1080.
                super.onMeasure(View.MeasureSpec.makeMeasureSpec(Math.min(View.MeasureSpec.getSize(widthMeasureSpec), ((AuthView) this.host).formFactory.dpToPx(430)), 1073741824), heightMeasureSpec);
                return;
            default:
                // Height is capped at 90% of the screen height. Example: a 2000px screen with
                // 2400px offered gives min(2400, 1800) = 1800.
                int i = (int) (getResources().getDisplayMetrics().heightPixels * 0.9f);
                int min = Math.min(View.MeasureSpec.getSize(heightMeasureSpec), i);
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) this.host;
                if (bottomSheetDialog.heightFraction != null) {
                    float screenHeight = getResources().getDisplayMetrics().heightPixels;
                    min = Math.min(min, (int) (bottomSheetDialog.heightFraction.floatValue() * screenHeight));
                }
                // With heightFraction set the height is EXACTLY the capped size, otherwise AT_MOST
                // (Integer.MIN_VALUE). Example: fraction 0.6 on that 2000px screen gives min(1800,
                // 1200) = 1200, exact.
                super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(min, bottomSheetDialog.heightFraction == null ? Integer.MIN_VALUE : 1073741824));
                return;
        }
    }
}
