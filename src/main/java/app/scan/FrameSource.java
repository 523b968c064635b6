package app.scan;

import app.image.BitSource;

/** zxing-android-embedded SourceData look-alike: a preview frame, its rotation and image format. */
public final class FrameSource {
    public final BitSource image;
    public final int rotation;
    public final int imageFormat;

    public FrameSource(BitSource image, int rotation, int imageFormat) {
        this.image = image;
        this.rotation = rotation;
        this.imageFormat = imageFormat;
    }
}
