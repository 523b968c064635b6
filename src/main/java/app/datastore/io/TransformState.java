/*
 * Message asking for a transform of the store data. It carries the transform function, the
 * caller's coroutine context, the state the request was made against, and the Deferred that
 * DispatchCallback fails when the scope errors. Transform and context are checked for null, while
 * channel and state are not.
 */
package app.datastore.io;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.Deferred;
import app.util.Intrinsics;

public final class TransformState extends StoreMessage {

    public final CoroutineContext callerContext;
    public final Deferred channel;
    public final Function2 transform;
    public final StoreState state;

    public TransformState(Function2 transform, Deferred channel, StoreState state, CoroutineContext callerContext) {
        super();
        Intrinsics.checkParameterNotNull("transform", transform);
        Intrinsics.checkParameterNotNull("callerContext", callerContext);
        this.transform = transform;
        this.channel = channel;
        this.state = state;
        this.callerContext = callerContext;
    }
}
