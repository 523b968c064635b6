/*
 * Binds to the vendor service, waits briefly for its binder, asks it for the id, and always
 * unbinds once the bind succeeded. The connection callback runs on the main thread and hands the
 * binder across through a blocking queue. That is why the caller must be on another thread:
 * blocking the main thread would stop the callback and always end in a timeout. Every failure,
 * including a refused bind, a timeout or a remote error, gives null.
 */
package app.sysinfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Reads the device's OAID from the vendor IdsSupplier service; null on devices without one. Blocks: call off the main thread. */
public final class OaidFetcher {
    private OaidFetcher() {
    }

    public static String getOaid(Context context) {
        LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("android.service.action.msa").setPackage("com.android.creator");
        // When the bind is refused there is no service to wait for, so the method returns null at
        // once.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        try {
            // Waits at most three seconds for the connection; a null binder means the timeout ran
            // out.
            IBinder binder = binders.poll(3, TimeUnit.SECONDS);
            if (binder == null) {
                return null;
            }
            IdsSupplierProxy supplier = new IdsSupplierProxy();
            supplier.remote = binder;
            return supplier.getSupplierId();
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path after a successful bind, including the timeout and failure paths.
            context.unbindService(connection);
        }
    }
}
