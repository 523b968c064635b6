/*
 * Sends a two-byte input command over the command session while the owner's generation still
 * matches the one captured at construction. It then reports the outcome on the owner's main
 * handler: a state update on success, a status message on failure.
 */
package app.bridera.tasks;

import adb.CommandSession;
import kotlin.Result.Failure;
import app.core.Result;
import kotlin.Unit;
import app.function.Clock;
import app.picker.PickerUtils;

public final class ByteWriteCallback implements Clock {
    public final int generation;
    public final CarVideoManager owner;
    public final CommandSession writer;
    public final boolean flag;

    public ByteWriteCallback(int generation, CarVideoManager owner, CommandSession writer, boolean flag) {
        this.generation = generation;
        this.owner = owner;
        this.writer = writer;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        int generation = this.generation;
        CarVideoManager owner = this.owner;
        CommandSession connection = this.writer;
        boolean flag = this.flag;
        Unit unit = Unit.INSTANCE;
        // On a mismatch the owner has moved on, so nothing is written or posted and the callback
        // still returns Unit.
        if (generation == owner.generation) {
            Object result;
            try {
                // The second byte is 1 for true and 0 for false; any throwable from the write is
                // kept as a failure value instead of escaping.
                connection.writeInput(new byte[]{10, flag ? (byte) 1 : (byte) 0});
                result = unit;
            } catch (Throwable error) {
                result = PickerUtils.createFailure(error);
            }
            if (!(result instanceof Failure)) {
                owner.mainHandler.post(new StateUpdateRunnable(generation, owner, flag, 0));
            }
            if (Result.exceptionOrNull(result) != null) {
                owner.mainHandler.post(new StatusUpdateTask(generation, 1, owner));
            }
        }
        return unit;
    }
}
