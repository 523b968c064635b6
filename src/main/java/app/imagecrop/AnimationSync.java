/*
 * Acts as the preview dialog's window insets listener: on every insets pass it adds the system bar
 * sizes to fixed dp margins.
 */
package app.imagecrop;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/** Keeps the image preview's close button below the top system bar and its edit button above the bottom one. */
public final class AnimationSync implements OnApplyWindowInsetsListener {
    public final View closeButton;
    public final View editButton;
    public final PreviewDialog dialog;

    public AnimationSync(View closeButton, View editButton, PreviewDialog dialog) {
        this.closeButton = closeButton;
        this.editButton = editButton;
        this.dialog = dialog;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewGroup.MarginLayoutParams close = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
        // The top margin is the 10dp gap plus the top bar height; the right margin adds any right
        // inset, such as a side navigation bar.
        close.topMargin = dialog.styles.dpToPx(10) + bars.top;
        close.rightMargin = dialog.styles.dpToPx(20) + bars.right;
        closeButton.setLayoutParams(close);
        ViewGroup.MarginLayoutParams edit = (ViewGroup.MarginLayoutParams) editButton.getLayoutParams();
        edit.bottomMargin = dialog.styles.dpToPx(20) + bars.bottom;
        editButton.setLayoutParams(edit);
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }
}
