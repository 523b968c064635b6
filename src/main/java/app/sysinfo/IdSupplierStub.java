/*
 * Wraps a raw service binder in the proxy that makes the calls.
 */
package app.sysinfo;

import android.os.IBinder;

/** Turns the Coolpad device-id service's binder into its interface. */
public final class IdSupplierStub {
    public static final String DESCRIPTOR = "com.coolpad.deviceidsupport.IDeviceIdManager";

    private IdSupplierStub() {
    }

    public static IdSupplier asInterface(IBinder binder) {
        // A null binder gives null instead of a proxy.
        if (binder == null) {
            return null;
        }
        // A new proxy is made on each call.
        IdSupplierProxy proxy = new IdSupplierProxy();
        proxy.remote = binder;
        return proxy;
    }
}
