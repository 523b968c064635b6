/*
 * Suspension frame for DataStoreImpl.readFile that keeps the open FileInputStream, the store and
 * the resumed result. On resume it sets the sign bit of stateBits and re-enters readFile.
 */
package app.datastore.io;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.FileInputStream;

public final class ReadFileContinuation extends ContinuationImpl {

    public final DataStoreImpl owner;

    public Object result;
    public FileInputStream input;
    public DataStoreImpl store;
    public int stateBits;

    public ReadFileContinuation(DataStoreImpl owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        stateBits |= Integer.MIN_VALUE;
        return this.owner.readFile(this);
    }
}
