/*
 * Suspension frame for DataStoreImpl.write that keeps the store, two saved values and the resumed
 * result. On resume it sets the sign bit of stateBits and re-enters write with null arguments and
 * itself.
 */
package app.datastore.io;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class WriteContinuation extends ContinuationImpl {

    public final DataStoreImpl owner;

    public Object firstValue;
    public Object result;
    public DataStoreImpl store;
    public Object secondValue;
    public int stateBits;

    public WriteContinuation(DataStoreImpl owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        stateBits |= Integer.MIN_VALUE;
        return this.owner.write(null, this, null);
    }
}
