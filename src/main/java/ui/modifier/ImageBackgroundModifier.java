/*
 * Draw modifier that uses an image as its background.
 */
package ui.modifier;

import app.internal.CompatHelper;

public final class ImageBackgroundModifier implements DrawModifier {
    public final ImageProvider imageProvider;

    public ImageBackgroundModifier(ImageProvider imageProvider) {
        this.imageProvider = imageProvider;
    }

    @Override
    public final String toString() {
        // The reported content scale is always code 2, whatever the provider.
        return "BackgroundModifier(colorFilter=null, imageProvider=" + this.imageProvider + ", contentScale=" + CompatHelper.contentScaleToString(2) + ')';
    }
}
