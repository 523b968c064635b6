/*
 * A Callback that builds a new AdbUsbConnection for the stored UsbManager and UsbDevice each time
 * it is invoked. The argument must be a non-null Callback but is otherwise unused, and both type
 * branches return the same kind of connection.
 */
package app.bridera;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import app.function.Callback;
import app.transport.AdbUsbConnection;
import app.util.Intrinsics;

import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.List;

public final class UsbConnectAction implements Callback {
   public final int type;
   public final UsbManager usbManager;
   public final UsbDevice usbDevice;

   public UsbConnectAction(UsbManager manager, UsbDevice device, int type) {
      this.type = type;
      this.usbManager = manager;
      this.usbDevice = device;
   }

   @Override
   public final Object invoke(Object obj) {
      switch (this.type) {
         case 0:
            Callback it = (Callback) obj;
            List pinnedPackages = BrideRaActivity.pinnedPackages;
            Intrinsics.checkNotNullParameter("it", it);
            return new AdbUsbConnection(this.usbManager, this.usbDevice);
         default:
            Callback it2 = (Callback) obj;
            Intrinsics.checkNotNullParameter("it", it2);
            return new AdbUsbConnection(this.usbManager, this.usbDevice);
      }
   }
}
