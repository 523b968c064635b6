/*
 * Creates a named store for a context and locates that name's file.
 */
package app.datastore;

import android.content.Context;

import java.io.File;

public interface DataStoreFactory {

    Object createStore(Context context, String name);

    File fileFor(Context context, String name);
}
