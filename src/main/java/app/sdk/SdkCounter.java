package app.sdk;

import java.util.concurrent.CopyOnWriteArrayList;

/** The OAID fetch's shared state, guarded by this class: fetches still running and listeners waiting for them. */
public final class SdkCounter {
    public static final String TAG = "MobclickRT";
    public static int counter;
    public static CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

    private SdkCounter() {
    }
}
