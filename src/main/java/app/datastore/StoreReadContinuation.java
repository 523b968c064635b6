/*
 * Holds the suspended state of StoreSupport.read: the scope, context, name and factory it works
 * with, the last resumed result and the label.
 */
package app.datastore;

import java.io.Serializable;

// Continuation state for StoreSupport#read.
public final class StoreReadContinuation extends H2.c_2 {

    public h3.d_2 scope;
    public Object context;
    public Serializable name;
    public Object factory;
    public Object result;
    public int label;
    public final StoreSupport host;

    public StoreReadContinuation(StoreSupport outer, H2.c_2 completion) {
        super(completion);
        host = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label, then re-enters host.read with null arguments and this
        // object.
        this.label |= Integer.MIN_VALUE;
        return host.read(null, null, null, this);
    }
}
