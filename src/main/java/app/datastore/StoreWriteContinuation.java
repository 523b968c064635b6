/*
 * Holds the suspended state of StoreSupport.write, which is only the last resumed result and the
 * label.
 */
package app.datastore;

// Continuation state for StoreSupport#write.
public final class StoreWriteContinuation extends H2.c_2 {

    public Object result;
    public int label;
    public final StoreSupport host;

    public StoreWriteContinuation(StoreSupport outer, H2.c_2 completion) {
        super(completion);
        host = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label, then re-enters host.write with null arguments and this
        // object.
        this.label |= Integer.MIN_VALUE;
        return host.write(null, null, null, this);
    }
}
