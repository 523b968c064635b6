/*
 * Handles bound-service connections for three kinds of host, chosen by type. Type 0 takes the
 * in-process service out of the binder, registers the activity's state listener, passes the
 * started flag and syncs the UI. Type 1 reads oaid through a remote supplier and releases a latch.
 * Other types wrap the binder as an IOpenId and notify a thread waiting on the holder's lock. On
 * disconnect, type 0 returns the activity to its connect screen, type 1 only logs, and other types
 * clear the stored interface.
 */
package app.bridera;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import app.bridera.tasks.CarVideoManager;
import app.bridera.tasks.ServiceBinder;
import app.defaults.OpenIdHolder;
import app.sysinfo.CoolpadOaid;
import app.openid.IOpenId;
import app.openid.OpenIdProxy;
import app.openid.OpenIdStub;
import app.sysinfo.IdSupplier;
import app.sysinfo.IdSupplierProxy;
import app.sysinfo.IdSupplierStub;
import app.util.Intrinsics;

import cn.elrotro.tie.bridera.session.CarConnectionService;
import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.concurrent.CountDownLatch;

/**
 * The meaning of host depends on type. 0 is a BrideRaActivity, 1 is a CoolpadOaid, and any
 * other value is an OpenIdHolder.
 */
public final class ServiceConnectionHandler implements ServiceConnection {
   public final int type;
   public final Object host;

   public ServiceConnectionHandler(int type, Object host) {
      this.type = type;
      this.host = host;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      switch (this.type) {
         case 0:
            Intrinsics.checkNotNullParameter("name", name);
            Intrinsics.checkNotNullParameter("binder", binder);
            ((BrideRaActivity)this.host).service = ((ServiceBinder)binder).service;
            CarVideoManager server = ((BrideRaActivity)this.host).getServerState();
            // The server state must exist once the service is bound; checkNotNull fails otherwise.
            Intrinsics.checkNotNull(server);
            server.stateListeners.add(((BrideRaActivity)this.host).stateListener);
            CarConnectionService service = ((BrideRaActivity)this.host).service;
            Intrinsics.checkNotNull(service);
            // The service learns whether the activity is started as soon as it connects.
            service.setBackgroundState(((BrideRaActivity)this.host).started);
            ((BrideRaActivity)this.host).syncState();
            ((BrideRaActivity)this.host).handleUsbAttach();
            return;
         case 1:
            {
               CoolpadOaid holder = (CoolpadOaid)this.host;
               try {
                  IdSupplier supplier = IdSupplierStub.asInterface(binder);
                  String packageName = ((Context)holder.context).getPackageName();
                  // A RemoteException or NullPointerException during the lookup is only logged and
                  // leaves oaid as it was.
                  holder.oaid = ((IdSupplierProxy)supplier).getOaid(packageName);
                  Log.d("Coolpad", "onServiceConnected: oaid = " + (String)holder.oaid);
               } catch (RemoteException | NullPointerException e) {
                  Log.e("Coolpad", "onServiceConnected failed e=" + e.getMessage());
               }
               // Wakes the thread waiting for the identifier, also when the lookup failed.
               ((CountDownLatch)holder.latch).countDown();
               return;
            }
         default:
            {
               OpenIdHolder holder = (OpenIdHolder)this.host;
               int descriptor = OpenIdStub.DESCRIPTOR;
               IOpenId openId;
               if (binder == null) {
                  openId = null;
               } else {
                  // Standard AIDL lookup: the local object is used directly when service and
                  // caller share a process; otherwise a proxy forwards calls over the binder.
                  IInterface local = binder.queryLocalInterface("com.heytap.openid.IOpenID");
                  if (local != null && local instanceof IOpenId) {
                     openId = (IOpenId)local;
                  } else {
                     OpenIdProxy proxy = new OpenIdProxy();
                     proxy.remote = binder;
                     openId = proxy;
                  }
               }

               // The interface is stored before notify so that the woken thread can read it;
               // notify wakes only one waiting thread.
               holder.openId = openId;
               // notify must be called while holding lock, or Java throws
               // IllegalMonitorStateException.
               synchronized(((OpenIdHolder)this.host).lock) {
                  ((OpenIdHolder)this.host).lock.notify();
                  return;
               }
            }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      switch (this.type) {
         case 0:
            Intrinsics.checkNotNullParameter("name", name);
            ((BrideRaActivity)this.host).service = null;
            ((BrideRaActivity)this.host).stageActive = false;
            ((BrideRaActivity)this.host).showConnectScreen();
            return;
         case 1:
            // Only logs; the latch is not touched on disconnect.
            Log.d("Coolpad", "onServiceDisconnected");
            return;
         // Clears the stored interface so that later readers see null instead of a dead binder.
         default:
            ((OpenIdHolder)this.host).openId = null;
      }
   }
}
