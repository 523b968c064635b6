/*
 * Suspension frame for DataStoreImpl.writeFile that keeps the file, the output and temp streams,
 * the store and the resumed result. On resume it sets the sign bit of stateBits and calls
 * writeFile(null, this).
 */
package app.datastore.io;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.File;
import java.io.FileOutputStream;

public final class WriteFileContinuation extends ContinuationImpl {

    public final DataStoreImpl owner;

    public Object result;
    public File file;
    public FileOutputStream outputStream;
    public DataStoreImpl store;
    public FileOutputStream tempStream;
    public int stateBits;

    public WriteFileContinuation(DataStoreImpl owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        stateBits |= Integer.MIN_VALUE;
        return this.owner.writeFile(null, this);
    }
}
