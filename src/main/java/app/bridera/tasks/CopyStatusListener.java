/*
 * Listens to one window's control-socket messages and forwards app-start requests, with the
 * window's id, generation, token and shell, to the main thread.
 */
package app.bridera.tasks;

import adb.DeviceShell;
import app.function.Callback;
import app.launch.LaunchRequest;
import kotlin.Unit;

/** A window's control-socket messages: an app-start answer goes on to LaunchAppRunnable on the main thread. */
public final class CopyStatusListener implements Callback {
    public final CarVideoManager owner;
    public final int windowId;
    public final int generation;
    public final long token;
    public final DeviceShell shell;

    public CopyStatusListener(CarVideoManager owner, int windowId, int generation, long token, DeviceShell shell) {
        this.owner = owner;
        this.windowId = windowId;
        this.generation = generation;
        this.token = token;
        this.shell = shell;
    }

    @Override
    public final Object invoke(Object message) {
        // Only LaunchRequest messages are acted on; every other message is dropped and the
        // callback still returns Unit.
        if (message instanceof LaunchRequest) {
            owner.mainHandler.post(new LaunchAppRunnable(owner, windowId, (LaunchRequest) message, generation, token, shell));
        }
        return Unit.INSTANCE;
    }
}
