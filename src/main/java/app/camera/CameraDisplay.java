package app.camera;

/** zxing-android-embedded DisplayConfiguration look-alike: type of CameraManager.display, which no caller reads. */
public final class CameraDisplay {
}
