/*
 * Runs one of three deferred jobs against a BrideRaActivity, chosen by kind. Kind 0 focuses the
 * control tagged "cancel-connect", kind 1 decodes the stored wallpaper and posts the outcome to
 * activity.mainHandler, and any other kind shows a dialog with the server state's focus message.
 */
package app.bridera;

import android.app.AlertDialog;
import android.view.View;

import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import adb.BackgroundTask;
import app.bridera.tasks.CarVideoManager;
import app.layout.ConnectionState;
import app.picker.PickerUtils;

import java.io.File;
import java.util.List;

public final class ActivityTask implements Runnable {
    public final int kind;
    public final BrideRaActivity activity;

    public ActivityTask(BrideRaActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        BrideRaActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                View view = activity.rootLayout;
                if (view != null) {
                    // setFocusableInTouchMode comes before requestFocus because a view that is not
                    // focusable in touch mode does not receive focus while the device is in touch
                    // mode.
                    View connectButton = view.findViewWithTag("cancel-connect");
                    if (connectButton != null) {
                        connectButton.setFocusableInTouchMode(true);
                        connectButton.requestFocus();
                    }
                } else {
                    // A null rootLayout never continues: throw null raises NullPointerException if
                    // this call returns.
                    P2.i_2.j("root");
                    throw null;
                }
                break;
            }
            case 1: {
                // Decodes the stored wallpaper off the main thread and hands the result back to it.
                List list = BrideRaActivity.pinnedPackages;
                Object result;
                try {
                    result = Dispatcher.decodeWallpaper(Dispatcher.instance,
                            new File(activity.getFilesDir(), "car-wallpaper"));
                } catch (Throwable e) {
                    // Any failure, checked or not, is wrapped by PickerUtils.createFailure. The
                    // posted BackgroundTask of kind 4 therefore always receives either the decoded
                    // value or that failure object.
                    result = PickerUtils.createFailure(e);
                }
                activity.mainHandler.post(new BackgroundTask(activity, 4, result));
                return;
            }
            default: {
                List list2 = BrideRaActivity.pinnedPackages;
                // The dialog is built only while the activity is not finishing and both
                // getServerState() and its focusMode are non-null; otherwise nothing happens.
                if (!activity.isFinishing()) {
                    CarVideoManager manager = activity.getServerState();
                    if (manager != null) {
                        ConnectionState focusMode = manager.focusMode;
                        if (focusMode != null) {
                            // The negative button has no listener and only dismisses the dialog,
                            // while the positive button runs SettingsDialogListener kind 5.
                            new AlertDialog.Builder(activity).setTitle("蓝牙语音状态").setMessage(focusMode.message).setPositiveButton("刷新状态", new SettingsDialogListener(activity, 5)).setNegativeButton("关闭", null).show();
                        }
                    }
                }
                break;
            }
        }
    }
}
