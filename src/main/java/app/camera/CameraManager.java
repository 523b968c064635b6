/*
 * Plain mutable holder of camera state with no behavior; PreviewRunnable checks its open flag
 * directly, then reaches the camera through cameraThread and cameraHolder.
 */
package app.camera;

import android.os.Handler;

import config.CameraParameters;
import threading.CameraThread;

public final class CameraManager {
    public static final int NONE = 0;
    public CameraThread cameraThread;
    public CameraParameters parameters;
    public CameraHolder cameraHolder;
    public Handler handler;
    public CameraDisplay display;
    public boolean open;
    public boolean ready;
    public Handler mainHandler;
    public FocusCallback focusCallback;
    public Aliases previewSizes;
    public Aliases pictureSizes;
    public Aliases focusSizes;
}
