package app.camera;

import android.hardware.Camera;

/** zxing-android-embedded CameraManager look-alike: the open camera, whether it previews, and its frame callback. */
public final class CameraHolder {
    public Camera camera;
    public boolean previewing;
    public final OneShotPreviewCallback previewCallback = new OneShotPreviewCallback();
}
