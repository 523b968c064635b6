/*
 * Client-side binder proxy that asks a remote ID supplier service for its identifier string.
 * getSupplierId writes the interface token and sends a synchronous transaction with flag 0. It
 * rethrows any remote exception carried in the reply and returns the string read from it. Both
 * parcels are recycled in finally, even when the call throws.
 */
package app.sysinfo;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class IdsSupplierProxy implements AppHolder {
    public IBinder remote;

    // Transaction code 3 returns the supplier string.
    private static final int GET_ID_TX = 3;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    public final String getSupplierId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.creator.IdsSupplier");
            boolean success = this.remote.transact(GET_ID_TX, data, reply, 0);
            if (!success) {
                int status = IdsSupplierStub.RESULT_OK;
            }
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
