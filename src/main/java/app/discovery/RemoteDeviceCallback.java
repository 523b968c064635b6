/*
 * Callback whose behaviour is chosen by kind. Kind 0 receives a discovered device list and an
 * optional message. Only while the activity is started and neither connected nor connecting, it
 * stores the list, redraws it, updates the status text and manages the search timeout. Any other
 * kind receives an integer and a boolean and sends them to the session as a ToggleMessage with 1
 * as its middle argument. Both kinds return the unit value.
 */
package app.discovery;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import app.dispatch.DispatchRunnable;
import app.function.BiCallback;
import app.lang.UnitValue;
import app.remote.frame.ToggleMessage;

import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity;

import java.util.List;

public final class RemoteDeviceCallback implements BiCallback {
    public final int kind;
    public final RemoteDesktopActivity activity;

    public RemoteDeviceCallback(RemoteDesktopActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0: {
                List devices = (List) obj;
                String message = (String) obj2;
                int classInit = RemoteDesktopActivity.CLASS_INIT;
                boolean started = this.activity.started;
                DispatchRunnable dispatchRunnable = this.activity.searchTimeoutTask;
                Handler handler = this.activity.mainHandler;
                // Results that arrive while the activity is stopped, connecting or connected are
                // dropped, so the list does not change under an active session.
                if (started && !this.activity.connected && !this.activity.connecting) {
                    this.activity.devices = devices;
                    this.activity.renderDevices();
                    TextView textView = this.activity.statusText;
                    if (textView != null) {
                        // A non-null message always wins; otherwise an empty list shows a fixed
                        // placeholder text and a non-empty list clears the text.
                        textView.setText(message != null ? message
                                : devices.isEmpty() ? "\u6b63\u5728\u67e5\u627e\u5c40\u57df\u7f51\u7535\u8111\u2026"
                                : "");
                    }
                    View statusView = this.activity.statusText;
                    if (statusView != null) {
                        // The status line is hidden only when there is no message and at least one
                        // device.
                        statusView.setVisibility(message == null && !devices.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                    // With no devices, the timeout task is removed and posted again to run 7000 ms
                    // from now, so only one copy is ever pending and each empty result pushes it
                    // back.
                    if (devices.isEmpty()) {
                        // keep searching and retry after a while
                        handler.removeCallbacks(dispatchRunnable);
                        handler.postDelayed(dispatchRunnable, 7000L);
                    } else {
                        // Once any device appears, the timeout is cancelled and the help panel is
                        // hidden.
                        handler.removeCallbacks(dispatchRunnable);
                        View helpPanel = this.activity.helpPanel;
                        if (helpPanel != null) {
                            helpPanel.setVisibility(View.GONE);
                        }
                    }
                }
                return UnitValue.INSTANCE;
            }
            default: {
                int intValue = (Integer) obj;
                boolean booleanValue = (Boolean) obj2;
                int classInit2 = RemoteDesktopActivity.CLASS_INIT;
                this.activity.sendEvent(new ToggleMessage(intValue, 1, booleanValue));
                return UnitValue.INSTANCE;
            }
        }
    }
}
