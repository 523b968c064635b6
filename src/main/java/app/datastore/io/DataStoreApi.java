package app.datastore.io;

import app.continuation.ContinuationImpl;
import app.coroutines.Transformer;
import kotlin.jvm.functions.Function2;

/**
 * getData exposes the data stream; transformData applies transform through the continuation.
 */
public interface DataStoreApi {
    Transformer getData();

    Object transformData(Function2 transform, ContinuationImpl continuation);
}
