/*
 * Suspension frame that keeps the items, the iterator and the resumed result between suspensions.
 * On resume it sets the sign bit of stateBits and re-enters CompatHelper.updateThenRunCleanUps
 * with itself.
 */
package app.datastore.io;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.internal.CompatHelper;

import java.io.Serializable;
import java.util.Iterator;

public final class IteratorContinuation extends ContinuationImpl {

    public Object result;
    public Serializable items;
    public Iterator iterator;
    public int stateBits;

    public IteratorContinuation(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        stateBits |= Integer.MIN_VALUE;
        return CompatHelper.updateThenRunCleanUps(null, null, this);
    }
}
