/*
 * Turns each raw preview frame into a FrameSource and passes it to the callback.
 */
package app.camera;

import android.hardware.Camera;

import app.image.BitSource;
import app.scan.FrameSource;
import dispatch.ResultCallback;

/** zxing-android-embedded CameraPreviewCallback look-alike: hands the next preview frame to callback. */
public final class OneShotPreviewCallback implements Camera.PreviewCallback {
    /**
     * Must be set before the camera delivers frames, since onPreviewFrame calls it without a null
     * check.
     */
    public ResultCallback callback;

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        // Size and format are read from the camera on every frame, so they always match the
        // current preview settings.
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        callback.onPreview(new FrameSource(new BitSource(data, size.width, size.height), 0, parameters.getPreviewFormat()));
    }
}
