package app.datastore.io;

/** androidx.datastore SingleProcessDataStore's State: what the store holds (FinalState once it is closed). */
public abstract class StoreState {
}
