package app.bridera.tasks;

import kotlin.Unit;
import app.function.Callback;
import app.transport.Connection;

import java.io.IOException;

public final class StreamAttachCallback implements Callback {
    public final CarVideoManager owner;
    public final int generation;

    public StreamAttachCallback(int generation, CarVideoManager owner) {
        this.owner = owner;
        this.generation = generation;
    }

    @Override
    public final Object accept(Object value) {
        try {
            CarVideoManager owner = this.owner;
            int generation = this.generation;
            Connection pendingStream = (Connection) value;
            if (generation != owner.generation) {
                pendingStream.close();
                // Closing and then throwing tells the caller the setup was cancelled. sneakyThrow
                // lets the checked IOException leave accept undeclared.
                throw new IOException("连接已取消");
            }
            // Stored after the generation check, so a cancelled stream never replaces a newer
            // setup's pending connection.
            owner.pendingSetup = pendingStream;
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
