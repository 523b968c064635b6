/*
 * Marshals calls to the remote service object held in remote, which IdSupplierStub sets.
 */
package app.sysinfo;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Calls the Coolpad device-id service across its binder. */
public final class IdSupplierProxy implements IdSupplier {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** The OAID the service gives the package (transaction 2). */
    public String getOaid(String packageName) throws RemoteException {
        // Both parcels come from the pool and are recycled in finally, on success and failure
        // alike.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token must match the service's descriptor for the remote side to accept the
            // call.
            data.writeInterfaceToken(IdSupplierStub.DESCRIPTOR);
            data.writeString(packageName);
            remote.transact(2, data, reply, 0);
            // Rethrows here any exception the service reported before the string is read.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
