/*
 * Finds Initializer classes listed in a Bundle and creates each once with the application context,
 * storing the created objects by class. discoverInitializers fills discovered, then calls
 * initialize for each class with one shared visiting set, which flags a class reached again while
 * it is still being created.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import app.core.InvalidKindException;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class AppInitializer {
    public static final Object lock = new Object();
    public static volatile AppInitializer instance;
    public final Context context;
    public final HashSet discovered;
    public final HashMap initialized;

    public AppInitializer(Context context) {
        // Every create call therefore gets the application context rather than the caller's
        // context.
        this.context = context.getApplicationContext();
        this.discovered = new HashSet();
        this.initialized = new HashMap();
    }

    public final void discoverInitializers(Bundle bundle) {
        String startupProviderName = this.context.getString(2131558403);
        if (bundle != null) {
            try {
                HashSet visiting = new HashSet();
                for (String str : bundle.keySet()) {
                    // A key counts only when its value equals the string resource fetched above;
                    // the key is then loaded as a class name, and classes not implementing
                    // Initializer are skipped.
                    if (startupProviderName.equals(bundle.getString(str, null))) {
                        Class cls = Class.forName(str);
                        if (Initializer.class.isAssignableFrom(cls)) {
                            this.discovered.add(cls);
                        }
                    }
                }

                // Then the initialization occurs.
                for (Object item : this.discovered) {
                    initialize((Class) item, visiting);
                }

            } catch (ClassNotFoundException e) {
                throw new InvalidKindException(e);
            }
        }
    }

    public final void initialize(Class cls, HashSet visiting) {
        HashMap map = this.initialized;
        boolean tracingEnabled = androidx.tracing.Trace.isEnabled();
        try {
            if (tracingEnabled) {
                Trace.beginSection(cls.getSimpleName());
            }
            // A class still in visiting means initialization has come back to it, so it fails; a
            // class already in initialized is not created again.
            if (visiting.contains((Object) cls)) {
                throw new IllegalStateException("Cannot initialize " + cls.getName() + ". Cycle detected.");
            } else if (!map.containsKey((Object) cls)) {
                visiting.add((Object) cls);
                try {
                    Initializer initializer = (Initializer) cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                    initializer.configure();
                    // The dependency list is always the empty list here, so the loop never runs
                    // and create follows configure directly.
                    List list = Collections.EMPTY_LIST;
                    if (!list.isEmpty()) {
                        for (Object item : list) {
                            Class cls_item = (Class) item;
                            if (!map.containsKey((Object) cls_item)) {
                                initialize(cls_item, visiting);
                            }
                        }
                    }

                    Object objCreate = initializer.create(this.context);
                    // The class leaves visiting only after create returns; any Throwable from
                    // construction, configure or create is wrapped in InvalidKindException.
                    visiting.remove((Object) cls);
                    map.put((Object) cls, objCreate);
                } catch (Throwable e) {
                    throw new InvalidKindException(e);
                }
            } else {
                map.get((Object) cls);
            }
        } finally {
            Trace.endSection();
        }
    }

}
