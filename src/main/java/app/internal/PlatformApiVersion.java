package app.internal;

import android.os.Build;

/** The platform's API level, as Kotlin's platform implementations read it. */
public final class PlatformApiVersion {
    public static final Integer sdkInt = Build.VERSION.SDK_INT;

    private PlatformApiVersion() {
    }
}
