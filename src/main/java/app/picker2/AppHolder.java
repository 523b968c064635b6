package app.picker2;

import android.content.Context;

/** The application context, for services that read app-wide preferences. */
public final class AppHolder {
    public final Context context;

    public AppHolder(Context context) {
        this.context = context.getApplicationContext();
    }
}
