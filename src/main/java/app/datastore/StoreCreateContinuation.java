/*
 * Holds the suspended state of StoreSupport.create: the scope, context, name and factory it works
 * with, the last resumed result and the label.
 */
package app.datastore;

import android.content.Context;

// Continuation state for StoreSupport#create.
public final class StoreCreateContinuation extends H2.c_2 {

    public h3.d_2 scope;
    public Context context;
    public String name;
    public DataStoreFactory factory;
    public Object result;
    public int label;
    public final StoreSupport host;

    public StoreCreateContinuation(StoreSupport outer, H2.c_2 completion) {
        super(completion);
        host = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label, then re-enters host.create with null arguments and this
        // object.
        this.label |= Integer.MIN_VALUE;
        return host.create(null, null, null, this);
    }
}
