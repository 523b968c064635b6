package app.sysinfo;

import android.os.IInterface;
import android.os.RemoteException;

/** Binder interface of the vendor "IdsSupplier" service that hands out the device's ids. */
public interface AppHolder extends IInterface {
    String getSupplierId() throws RemoteException;
}
