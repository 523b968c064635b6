package app.bridera.tasks;

import app.function.Clock;
import kotlin.Unit;

/**
 * A window stream's events, handled on the main thread by ChannelActionRunnable: kind 0 its
 * control socket closed, 1 the decoder asks for a key frame, 2 the decoder lags behind.
 */
public final class RestartListener implements Clock {
    public final CarVideoManager owner;
    public final int windowId;
    public final int generation;
    public final long token;
    public final int kind;

    public RestartListener(CarVideoManager owner, int windowId, int generation, long token, int kind) {
        this.owner = owner;
        this.windowId = windowId;
        this.generation = generation;
        this.token = token;
        this.kind = kind;
    }

    @Override
    public final Object c() {
        int action = kind == 0 ? 0 : kind == 1 ? 2 : 1;
        owner.mainHandler.post(new ChannelActionRunnable(owner, windowId, generation, token, action));
        return Unit.INSTANCE;
    }
}
