/*
 * Terminal store state that holds an exception, which must be non-null at construction.
 */
package app.datastore.io;

import app.util.Intrinsics;

public final class FinalState extends StoreState {
    public final Throwable cause;

    public FinalState(Throwable cause) {
        super();
        Intrinsics.checkParameterNotNull("finalException", cause);
        this.cause = cause;
    }
}
