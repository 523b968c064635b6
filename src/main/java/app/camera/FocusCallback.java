package app.camera;

/** Type of CameraManager.focusCallback, which no caller reads. */
public final class FocusCallback {
}
