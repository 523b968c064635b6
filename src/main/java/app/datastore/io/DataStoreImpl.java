package app.datastore.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

import app.util.Intrinsics;

/**
 * androidx.datastore SingleProcessDataStore look-alike: the value of file, read through serializer
 * on first use and written to a scratch file renamed over it. The serializer blocks, so only the
 * transform given to write can suspend; write resumes through its WriteContinuation.
 */
public final class DataStoreImpl {
    public final File file;
    public final Serializer serializer;
    public Object value;
    public boolean loaded;

    public DataStoreImpl(File file, Serializer serializer) {
        this.file = file;
        this.serializer = serializer;
    }

    /** The value, read from the file the first time. */
    public Object load(Continuation completion) {
        if (!loaded) {
            value = read(completion);
            loaded = true;
        }
        return value;
    }

    /** The stored value; a corrupt file throws CorruptionException (no corruption handler). */
    public Object read(Continuation completion) {
        return readFile(completion);
    }

    /** The stored value, or the serializer's default when there is no file yet. */
    public Object readFile(Continuation completion) {
        try (FileInputStream input = new FileInputStream(file)) {
            return serializer.readFrom(input);
        } catch (FileNotFoundException e) {
            if (file.exists()) {
                throw sneakyThrow(e);
            }
            return serializer.createDefault();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Runs transform on the value in the caller's coroutine and stores its result when it differs.
     * callerContext is that coroutine's context.
     */
    public Object write(Function2 transform, ContinuationImpl completion, CoroutineContext callerContext) {
        WriteContinuation frame;
        if (completion instanceof WriteContinuation && (((WriteContinuation) completion).stateBits & Integer.MIN_VALUE) != 0) {
            frame = (WriteContinuation) completion;
            frame.stateBits -= Integer.MIN_VALUE;
            ResultKt.throwOnFailure(frame.result);
        } else {
            frame = new WriteContinuation(this, completion);
            frame.store = this;
            frame.firstValue = load(frame);
            frame.stateBits = 1;
            frame.result = transform.invoke(frame.firstValue, frame);
            if (frame.result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return frame.result;
            }
        }
        Object newData = frame.result;
        if (!Intrinsics.areEqual(frame.firstValue, newData)) {
            frame.store.writeFile(newData, frame);
            frame.store.value = newData;
        }
        return newData;
    }

    /** Writes newData to file.tmp, syncs it and renames it over file. */
    public Object writeFile(Object newData, Continuation completion) {
        File scratch = new File(file.getAbsolutePath() + ".tmp");
        try {
            File parent = file.getCanonicalFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (FileOutputStream stream = new FileOutputStream(scratch)) {
                serializer.writeTo(newData, new ModeOutputStream(stream));
                stream.getFD().sync();
            }
            if (!scratch.renameTo(file)) {
                throw new IOException("Unable to rename " + scratch);
            }
            return Unit.INSTANCE;
        } catch (IOException e) {
            scratch.delete();
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
