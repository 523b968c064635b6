/*
 * Contract for a store that exposes its data as a Flow and applies transform functions to it as a
 * suspending call.
 */
package app.datastore.io;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.flow.Flow;
import kotlin.jvm.functions.Function2;

public interface DataStoreApi {
    Flow getData();

    Object transformData(Function2 transform, ContinuationImpl continuation);
}
