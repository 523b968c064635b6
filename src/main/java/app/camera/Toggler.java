package app.camera;

import android.hardware.Camera;
import android.os.Handler;

/**
 * zxing-android-embedded AutoFocusManager look-alike: toggle asks the camera to focus again 2 s
 * later on handler, where AutoFocusListener reports each focus end; active while a focus runs.
 */
public final class Toggler {
    public final Camera camera;
    public final Handler handler;
    public boolean active;
    private final Runnable focusTask = this::focus;

    public Toggler(Camera camera, Handler handler) {
        this.camera = camera;
        this.handler = handler;
    }

    public final void toggle() {
        handler.removeCallbacks(focusTask);
        handler.postDelayed(focusTask, 2000L);
    }

    private void focus() {
        active = true;
        camera.autoFocus(new AutoFocusListener(this));
    }
}
