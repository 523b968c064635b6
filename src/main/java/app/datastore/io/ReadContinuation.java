/*
 * Suspension frame for DataStoreImpl.read that keeps the store and the resumed result. On resume
 * it sets the sign bit of stateBits and re-enters read with itself.
 */
package app.datastore.io;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadContinuation extends ContinuationImpl {

    public final DataStoreImpl owner;

    public DataStoreImpl store;
    public Object result;
    public int stateBits;

    public ReadContinuation(DataStoreImpl owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        stateBits |= Integer.MIN_VALUE;
        return this.owner.read(this);
    }
}
