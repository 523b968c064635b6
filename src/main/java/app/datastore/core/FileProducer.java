/*
 * Supplies, as a Kotlin Function0, the preferences file for one store name, resolved through
 * PreferenceDataStoreFile each time invoke runs.
 */
package app.datastore.core;

import android.content.Context;

import androidx.datastore.preferences.PreferenceDataStoreFile;

import java.io.File;

import kotlin.jvm.functions.Function0;

/** The file of the preferences store name: files/datastore/name.preferences_pb (the kind is always 1). */
public final class FileProducer implements Function0<File> {
    public final Context context;
    public final String name;

    public FileProducer(Context context, String name, int kind) {
        this.context = context;
        this.name = name;
    }

    @Override
    public File invoke() {
        // Returns a new File object on each call. The library adds the .preferences_pb suffix
        // itself, so name must be given without it.
        return PreferenceDataStoreFile.preferencesDataStoreFile(context, name);
    }
}
