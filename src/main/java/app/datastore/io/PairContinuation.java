/*
 * Suspension frame for DataStoreImpl.load that keeps two saved values and the resumed result
 * between suspensions. On resume it sets the sign bit of stateBits and re-enters load with itself.
 */
package app.datastore.io;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PairContinuation extends ContinuationImpl {

    public final DataStoreImpl owner;

    public Object firstValue;
    public Object result;
    public Object secondValue;
    public int stateBits;

    public PairContinuation(DataStoreImpl owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        stateBits |= Integer.MIN_VALUE;
        return owner.load(this);
    }
}
