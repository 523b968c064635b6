package app.datastore.io;

/** androidx.datastore SingleProcessDataStore's Message: a read (DataState) or an update (TransformState) for its actor. */
public abstract class StoreMessage {
}
