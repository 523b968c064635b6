/*
 * Camera autofocus callback that ignores the success flag and posts a DispatchRunnable holding
 * this listener onto the Toggler's handler.
 */
package app.camera;

import android.hardware.Camera;

import app.dispatch.DispatchRunnable;

public final class AutoFocusListener implements Camera.AutoFocusCallback {
    public final Toggler manager;

    public AutoFocusListener(Toggler carPanelController) {
        this.manager = carPanelController;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        this.manager.handler.post(new DispatchRunnable(7, this));
    }
}
