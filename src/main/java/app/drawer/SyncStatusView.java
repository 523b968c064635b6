/*
 * Hosts a horizontal status row that starts hidden and has updateTask, posted through a
 * main-thread handler. The task runs at once when the view is attached, and any pending run is
 * dropped on detach.
 */
package app.drawer;

import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.hash.TaskRunner;
import app.imagecrop.ViewFactory;

import cn.elrotro.tie.MainActivity;

import org.json.JSONObject;

public final class SyncStatusView extends LinearLayout {
    public final ViewFactory factory;

    public final Handler handler;

    public final TaskRunner updateTask;

    public TextView statusText;

    /** The active check-in whose running time the pill shows (startedAt), or null. */
    public JSONObject activeSync;

    public SyncStatusView(MainActivity mainActivity) {
        super(mainActivity);
        this.factory = new ViewFactory(mainActivity);
        this.handler = new Handler(Looper.getMainLooper());
        this.updateTask = new TaskRunner(11, this);
        // 0 is horizontal, 16 is center-vertical and 8 is GONE, so the row takes no space until it
        // is shown.
        this.setOrientation(0);
        this.setGravity(16);
        this.setVisibility(8);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears any pending run first, so reattaching does not leave a second run queued.
        this.handler.removeCallbacks(this.updateTask);
        this.updateTask.run();
    }

    @Override
    public final void onDetachedFromWindow() {
        this.handler.removeCallbacks(this.updateTask);
        super.onDetachedFromWindow();
    }
}
