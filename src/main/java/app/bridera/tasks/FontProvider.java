/*
 * Takes a window decoder's failure message and posts it to the main thread as an ErrorNotifier for
 * that window.
 */
package app.bridera.tasks;

import app.function.Callback;
import kotlin.Unit;

/** A window decoder's failure message: the window is interrupted on the main thread. */
public final class FontProvider implements Callback {
    public final int windowId;
    public final int generation;
    public final long token;
    public final CarVideoManager owner;

    public FontProvider(int windowId, int generation, long token, CarVideoManager owner) {
        this.windowId = windowId;
        this.generation = generation;
        this.token = token;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object message) {
        // The message must be a String, or the cast throws on the decoder's thread.
        owner.mainHandler.post(new ErrorNotifier(owner, windowId, (String) message, generation, token, 1));
        return Unit.INSTANCE;
    }
}
