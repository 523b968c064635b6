/*
 * Shows a full-screen preview of the image at the JSON url. A UrlImageView, given 2048 as its
 * maxSize, fills a near-black OverlayFrame, with a close button at the top end corner and an edit
 * button at the bottom centre. The edit button's ClickHandler carries the DeferredAction passed
 * in, and the close button uses ClickRouter code 3. Both buttons go to an AnimationSync, which
 * Binder2 binds to the overlay, and show stretches the window to full screen.
 */
package app.imagecrop;

import app.dispatch.Binder2;
import app.dispatch.ReflectionCache;
import app.main.DeferredAction;
import app.overlay.ClickHandler;
import app.overlay.ClickRouter;
import app.overlay.OverlayFrame;
import app.widget.support.AppHelper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public final class PreviewDialog extends Dialog {
    public final ViewFactory styles;
    public final UrlImageView image;

    /**
     * A missing url makes getString throw JSONException, which this constructor declares instead
     * of wrapping.
     */
    public PreviewDialog(Activity activity, JSONObject imageInfo, Executor executor, DeferredAction action) throws JSONException {
        super(activity);
        P2.i_2.f("activity", activity);
        P2.i_2.f("worker", executor);
        this.styles = new ViewFactory(activity);
        UrlImageView imageView = new UrlImageView(activity, executor, 2048);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String imageUrl = imageInfo.getString("url");
        P2.i_2.e("getString(...)", imageUrl);
        imageView.loadUrl(imageUrl);
        this.image = imageView;
        OverlayFrame overlayFrame = new OverlayFrame(activity, this, 1);
        // Alpha 240 of 255 leaves the backdrop about 94% opaque black.
        overlayFrame.setBackgroundColor(Color.argb(240, 0, 0, 0));
        overlayFrame.addView(this.image, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        FrameLayout closeButton = new FrameLayout(activity);
        closeButton.setBackground(ViewFactory.createBoxDrawable$default(this.styles, Color.argb(41, 255, 255, 255), 18, null, 12));
        closeButton.setContentDescription("关闭图片预览");
        SvgIconView closeIcon = new SvgIconView(activity, "x", -1, 2.2f, null, 16);
        int closeIconSize = styles.dpToPx(22);
        int closeIconSize2 = styles.dpToPx(22);
        closeButton.addView(closeIcon, new FrameLayout.LayoutParams(closeIconSize, closeIconSize2, Gravity.CENTER));
        closeButton.setOnClickListener(new ClickRouter(3, this));
        int buttonSize = styles.dpToPx(36);
        int buttonSize2 = styles.dpToPx(36);
        // 8388661 is Gravity.TOP | Gravity.END (48 + 8388613), pinning the 36dp button to the top
        // corner on the end side; that is the right side in left-to-right layouts.
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(buttonSize, buttonSize2, 8388661);
        closeParams.topMargin = styles.dpToPx(10);
        closeParams.rightMargin = styles.dpToPx(20);
        overlayFrame.addView(closeButton, closeParams);
        LinearLayout editButton = new LinearLayout(activity);
        editButton.setGravity(Gravity.CENTER);
        // Keeps the button at least 116dp wide, with 18dp of side padding around the icon and
        // label.
        editButton.setMinimumWidth(styles.dpToPx(116));
        editButton.setPadding(styles.dpToPx(18), 0, styles.dpToPx(18), 0);
        GradientDrawable drawable = ViewFactory.createBoxDrawable$default(styles, Color.argb(46, 255, 255, 255), 22, null, 12);
        // A one-pixel stroke at alpha 71 outlines the fill, which is at alpha 46.
        drawable.setStroke(1, Color.argb(71, 255, 255, 255));
        editButton.setBackground(drawable);
        editButton.setContentDescription("编辑图片");
        SvgIconView cropIcon = new SvgIconView(activity, "crop", -1, 0.0f, null, 24);
        int iconSize = styles.dpToPx(18);
        int iconSize2 = styles.dpToPx(18);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize2);
        iconParams.rightMargin = styles.dpToPx(8);
        editButton.addView(cropIcon, iconParams);
        TextView editText = ViewFactory.createTextView$default(styles, "编辑图片", 14.0f, -1, true, false, null, 48);
        editButton.addView(editText);
        editButton.setOnClickListener(new ClickHandler(this, 11, action));
        // Wraps its width, stands 44dp tall, and is centred horizontally 20dp above the bottom
        // edge.
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(-2, styles.dpToPx(44), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        buttonParams.bottomMargin = styles.dpToPx(20);
        overlayFrame.addView(editButton, buttonParams);
        // AnimationSync receives both buttons and this dialog.
        AnimationSync animSync = new AnimationSync(closeButton, editButton, this);
        // reading the field makes sure its holder class is initialized
        Field cachedField = ReflectionCache.cachedField;
        Binder2.bind(overlayFrame, animSync);
        AppHelper.setupDialogWindow(this, overlayFrame);
        // The dismiss listener is built with code 1 and this dialog.
        setOnDismissListener(new DismissListener(1, this));
    }

    @Override
    public final void show() {
        super.show();
        Window window = getWindow();
        // Once shown, the window is stretched to MATCH_PARENT in both directions; a null window is
        // skipped.
        if (window != null) {
            window.setLayout(-1, -1);
        }
    }
}
