/*
 * Receives a window stream's new picture size on the stream's thread and hands it, with the
 * window's id, generation and token, to the main thread.
 */
package app.bridera.tasks;

import callbacks.BiCallback;
import kotlin.Unit;

/** A window stream's new picture size (width, height), recorded on the main thread. */
public final class ActionListener2 implements BiCallback {
    public final int windowId;
    public final int generation;
    public final long token;
    public final CarVideoManager owner;

    public ActionListener2(int windowId, int generation, long token, CarVideoManager owner) {
        this.windowId = windowId;
        this.generation = generation;
        this.token = token;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object width, Object height) {
        // Both arguments must be Integers or the casts throw; the work is posted rather than run
        // here so it happens on the main handler's thread.
        owner.mainHandler.post(new ResolutionUpdateRunnable(owner, windowId, (Integer) width, (Integer) height, generation, token));
        return Unit.INSTANCE;
    }
}
