package app.camera;

/** Type of CameraManager's previewSizes, pictureSizes and focusSizes, which no caller reads. */
public final class Aliases {
}
