/*
 * Deferred callback that, when called, either hands work to a CarVideoManager's main handler or
 * starts a remote desktop session, and always returns the unit value. The first constructor takes
 * its kind from the caller, while the second fixes kind 2 for the activity path. Kind 0 posts a
 * TaskRunnable built from an AdbConnection, and kind 1 posts a mode-1 SoundStateTask carrying a
 * DateHolder.
 */
package app.bridera.tasks;

import adb.AdbConnection;
import app.core.UnitValue;
import app.function.Clock;
import app.main.TaskRunnable;
import app.remote.frame.RemoteScreenClient;
import app.util.DateHolder;
import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity;

public final class DeferredAction implements Clock {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final int requestId;

    public DeferredAction(CarVideoManager carvideomanager, int i, Object obj, int i2) {
        this.kind = i2;
        this.target = carvideomanager;
        this.requestId = i;
        this.payload = obj;
    }

    public DeferredAction(int i, RemoteDesktopActivity remotedesktopactivity, RemoteScreenClient remotescreenclient) {
        this.kind = 2;
        this.target = remotedesktopactivity;
        this.payload = remotescreenclient;
        this.requestId = i;
    }

    @Override
    public final Object call() {
        UnitValue unit = UnitValue.INSTANCE;
        int i2 = this.requestId;
        Object obj = this.payload;
        Object obj2 = this.target;
        switch (this.kind) {
            case 0:
                CarVideoManager carVideoManager = (CarVideoManager) obj2;
                AdbConnection adbConnection = (AdbConnection) obj;
                // Posting only queues the work on the handler, so call() returns before that work
                // runs.
                carVideoManager.mainHandler.post(new TaskRunnable(i2, carVideoManager, adbConnection, 7));
                return unit;
            case 1:
                CarVideoManager carVideoManager2 = (CarVideoManager) obj2;
                DateHolder dateHolder = (DateHolder) obj;
                carVideoManager2.mainHandler.post(new SoundStateTask(i2, carVideoManager2, dateHolder, 1));
                return unit;
            // Any kind other than 0 and 1 lands here and casts target and payload to the types the
            // second constructor stores; scheduleSession runs on the caller's thread, not through
            // a handler.
            default:
                RemoteDesktopActivity remoteDesktopActivity = (RemoteDesktopActivity) obj2;
                RemoteScreenClient remoteScreenClient = (RemoteScreenClient) obj;
                int i = RemoteDesktopActivity.DEFAULT_FLAG;
                remoteDesktopActivity.scheduleSession(remoteScreenClient, i2);
                return unit;
        }
    }
}
