package app.sysinfo;

import android.os.IInterface;

/** Binder interface of the Coolpad device-id service. */
public interface IdSupplier extends IInterface {
}
