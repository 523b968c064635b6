/*
 * Requests a single preview frame in two steps. In mode 0 it checks that the camera is open and
 * enqueues a mode-1 copy on the camera thread. In mode 1 it gives the result callback to the
 * holder's one-shot preview callback and registers that callback with the camera.
 */
package app.camera;

import android.hardware.Camera;
import android.util.Log;

import dispatch.ResultCallback;

public final class PreviewRunnable implements Runnable {
    public final ResultCallback callback;
    public final CameraManager manager;
    /**
     * 0 performs the open check and the enqueue; any other value installs the callback on the
     * camera.
     */
    public final int mode;

    public PreviewRunnable(CameraManager cameraManager, ResultCallback resultCallback, int i) {
        this.mode = i;
        this.manager = cameraManager;
        this.callback = resultCallback;
    }

    @Override
    public final void run() {
        int i = this.mode;
        ResultCallback resultCallback = this.callback;
        CameraManager cameraManager = this.manager;
        switch (i) {
            case 0:
                if (!cameraManager.open) {
                    Log.d("f", "Camera is closed, not requesting preview");
                    return;
                } else {
                    cameraManager.cameraThread.enqueue(new PreviewRunnable(cameraManager, resultCallback, 1));
                    return;
                }
            default:
                CameraHolder cameraHolder = cameraManager.cameraHolder;
                Camera camera = cameraHolder.camera;
                // When there is no camera or it is not previewing, the request is dropped and the
                // callback is not invoked.
                if (camera != null && cameraHolder.previewing) {
                    OneShotPreviewCallback oneShotPreviewCallback = cameraHolder.previewCallback;
                    oneShotPreviewCallback.callback = resultCallback;
                    camera.setOneShotPreviewCallback(oneShotPreviewCallback);
                    return;
                }
                return;
        }
    }
}
