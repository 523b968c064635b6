/*
 * Builds Preferences DataStore instances. createStore wires file-backed storage, the preferences
 * serializer, one migration initializer and a no-op corruption handler into a
 * SingleProcessDataStore that runs on the IO dispatcher, then wraps it as a PreferenceDataStore.
 * fileFor resolves the matching file through CompatHelper.
 */
package app.datastore;

import android.content.Context;

import app.datastore.core.FileProducer;
import app.internal.CompatHelper;
import app.picker.PickerUtils;

import androidx.datastore.core.DataMigrationInitializer;
import androidx.datastore.core.SingleProcessDataStore;
import androidx.datastore.core.handlers.NoOpCorruptionHandler;
import androidx.datastore.preferences.core.PreferenceDataStore;
import androidx.datastore.preferences.core.PreferencesSerializer;

import java.io.File;
import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

public final class DefaultStoreFactory implements DataStoreFactory {

    public static final DefaultStoreFactory INSTANCE = new DefaultStoreFactory();

    @Override
    public File fileFor(Context context, String name) {
        return CompatHelper.preferencesFile(context, name);
    }

    @Override
    public Object createStore(Context context, String name) {
        FileProducer produce = new FileProducer(context, name, 1);
        CoroutineDispatcher dispatcher = Dispatchers.getIO();
        // A supervisor job keeps one failed child coroutine from cancelling the whole store scope.
        Job job = SupervisorKt.SupervisorJob(null);
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(dispatcher.plus(job));
        M.u_2 storage = new M.u_2(produce, 1);
        PreferencesSerializer serializer = PreferencesSerializer.INSTANCE;
        Function2 placeholder = DataMigrationInitializer.Companion.getInitializer(C2.w_2.a);
        // NoOpCorruptionHandler rethrows read errors instead of replacing the data. Each call
        // builds a separate store and scope, so two stores for the same name must not be created
        // in one process.
        SingleProcessDataStore delegate = new SingleProcessDataStore(storage, serializer, (List) PickerUtils.toSingletonList(placeholder), new NoOpCorruptionHandler(), scope);
        return new PreferenceDataStore(delegate);
    }
}
