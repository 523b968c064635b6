/*
 * Places an image of a given raw size inside a container: aspectRatio gives width over height,
 * swapped for a rotation of 90 or 270, and fitBounds fits that ratio into the container less 32 in
 * each dimension, then centres it.
 */
package app.timetable;

import app.account.NormalizedCropRect;

public final class ImageFitter {
    public static final NormalizedCropRect DEFAULT;
    public static final NormalizedCropRect PADDED;
    public NormalizedCropRect cropMode;
    public String fitMode;
    public final double rawHeight;
    public int rotation;
    public final double rawWidth;

    public ImageFitter(double width, double height) {
        this.rawWidth = width;
        this.rawHeight = height;
        this.fitMode = "original";
        this.cropMode = DEFAULT;
    }

    /**
     * If either reduced side is 0, the result is an empty box at (16, 16). Otherwise the width is
     * capped by both free sides: for example, a 2:1 image in a 232 by 232 container leaves 200 by
     * 200, giving a box of 200 by 100 at left 16, top 66.
     */
    public final ImageBounds fitBounds(double containerWidth, double containerHeight) {
        double aspect = aspectRatio();
        double availableWidth = Math.max(0.0d, containerWidth - ((double) 32));
        double availableHeight = Math.max(0.0d, containerHeight - ((double) 32));
        if (availableWidth == 0.0d || availableHeight == 0.0d) {
            return new ImageBounds(16.0d, 16.0d, 0.0d, 0.0d);
        }
        double fittedWidth = Math.min(availableWidth, availableHeight * aspect);
        double fittedHeight = fittedWidth / aspect;
        return new ImageBounds((containerWidth - fittedWidth) / 2.0d, (containerHeight - fittedHeight) / 2.0d, fittedWidth, fittedHeight);
    }

    public final double aspectRatio() {
        if (this.rotation == 90 || this.rotation == 270) {
            // Each side is clamped to at least 1, so a 0 by 0 image yields a ratio of 1 instead of
            // dividing by zero; any other rotation value counts as unrotated.
            return Math.max(1.0d, this.rawHeight) / Math.max(1.0d, this.rawWidth);
        }
        return Math.max(1.0d, this.rawWidth) / Math.max(1.0d, this.rawHeight);
    }

    static {
        NormalizedCropRect normalizedCropRect = new NormalizedCropRect();
        DEFAULT = normalizedCropRect;
        PADDED = new NormalizedCropRect(0.08d, 0.08d, 0.84d, 0.84d);
    }
}
