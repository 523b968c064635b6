/*
 * Builds a small home-screen preview for theme settings by stacking a centre-cropped background
 * image, a HomeCardView overlay that is given this view, and a menu icon pinned top-left.
 * CustomizationView holds it as currentPreview and closes it when the page closes.
 */
package app.customization;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.imagecrop.SvgIconView;
import app.imagecrop.UrlImageView;
import app.imagecrop.ViewFactory;
import app.overlay.HomeCardView;
import app.theme.ThemeTokens;
import app.util.Intrinsics;

import java.io.Closeable;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public final class ThemePreviewView extends FrameLayout implements Closeable {
    public final ViewFactory styles;
    public final UrlImageView image;
    public JSONObject data;
    public final HomeCardView overlay;
    public ThemeTokens style;

    public ThemePreviewView(Context context, Executor executor) {
        super(context);
        Intrinsics.checkNotNullParameter("worker", executor);
        this.styles = new ViewFactory(context);
        UrlImageView image = new UrlImageView(context, executor, 2048);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.image = image;
        this.data = new JSONObject();
        this.overlay = new HomeCardView(context, this);
        // Clipping to the outline lets any rounded background trim the image and overlay corners.
        setClipToOutline(true);
        // Children are added in stacking order: the image at the bottom, the overlay above it, and
        // the menu icon last so it draws on top.
        addView(image, new FrameLayout.LayoutParams(-1, -1));
        addView(this.overlay, new FrameLayout.LayoutParams(-1, -1));
        SvgIconView menu = new SvgIconView(context, "menu", -16777216, 0.0f, null, 24);
        FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(
                this.styles.dpToPx(17), this.styles.dpToPx(17));
        menuParams.leftMargin = this.styles.dpToPx(12);
        menuParams.topMargin = this.styles.dpToPx(17);
        addView(menu, menuParams);
    }

    @Override
    public final void close() {
        // Only the image is closed here; the overlay and icon need no release.
        this.image.close();
    }
}
