package app.oaid;

import android.content.Context;

public final class StateHolder {
    public static StateHolder instance;
    public Holder state;

    // Lazily creates the shared holder, bound to the application context when one is available.
    public static synchronized StateHolder getInstance(Context context) {
        // Only the first call builds the holder; later calls return the same instance whatever
        // context they pass.
        if (instance == null) {
            Context app = context.getApplicationContext();
            StateHolder holder = new StateHolder();
            Holder state = new Holder();
            if (app != null) {
                state.context = app.getApplicationContext();
            }
            holder.state = state;
            instance = holder;
        }
        return instance;
    }
}
