/*
 * Holds the suspended state of StoreSupport.migrate: its data, the last resumed result and the
 * label.
 */
package app.datastore;

// Continuation state for StoreSupport#migrate.
public final class StoreMigrateContinuation extends H2.c_2 {

    public M.r_2 data;
    public Object result;
    public int label;
    public final StoreSupport host;

    public StoreMigrateContinuation(StoreSupport outer, H2.c_2 completion) {
        super(completion);
        host = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label, then re-enters host.migrate with null arguments and this
        // object.
        this.label |= Integer.MIN_VALUE;
        return host.migrate(null, null, null, null, this);
    }
}
