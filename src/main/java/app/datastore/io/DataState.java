/*
 * Message subtype that carries one StoreState snapshot as its data.
 */
package app.datastore.io;

public final class DataState extends StoreMessage {
    public final StoreState data;

    public DataState(StoreState data) {
        this.data = data;
    }
}
