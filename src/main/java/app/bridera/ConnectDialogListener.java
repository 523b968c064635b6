/*
 * Drives a two-step switch to a wireless connection. The list constructor makes a type 0 listener
 * for an address picker, and the string constructor makes a type 1 listener for a confirm button.
 * Picking address i opens a confirmation dialog whose positive button holds a new type 1 listener
 * for that host. Confirming stores the host and port 5555 in the activity prefs and queues an
 * ActionTask of kind 4 on the presenter's executor.
 */
package app.bridera;

import android.app.AlertDialog;
import android.content.DialogInterface;

import adb.DeviceShell;
import app.bridera.tasks.CarVideoManager;
import app.layout.WirelessAddress;
import app.main.ActionTask;

import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.List;

public final class ConnectDialogListener implements DialogInterface.OnClickListener {
   public final int type;
   public final BrideRaActivity activity;
   /**
    * A List of WirelessAddress for type 0, or the chosen host string for type 1.
    */
   public final Object host;
   public final CarVideoManager presenter;
   public final DeviceShell store;

   public ConnectDialogListener(BrideRaActivity activity, String host, CarVideoManager presenter, DeviceShell store) {
      this.type = 1;
      this.activity = activity;
      this.host = host;
      this.presenter = presenter;
      this.store = store;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int i) {
      switch (this.type) {
         case 0:
            {
               // Picking an address from the list asks for confirmation before switching to wireless.
               List addresses = (List) this.host;
               List pinnedPackages = BrideRaActivity.pinnedPackages;
               // i is the clicked row, so the list must be in the same order as the dialog's
               // items.
               String address = ((WirelessAddress) addresses.get(i)).host;
               (new AlertDialog.Builder(this.activity)).setTitle("初始化无线连接").setMessage("将启用 " + address + ":5555 并中断当前 USB 连接。请仅在可信网络使用。").setNegativeButton("取消", null).setPositiveButton("启用无线", new ConnectDialogListener(this.activity, address, this.presenter, this.store)).show();
               return;
            }
         default:
            {
               String host = (String) this.host;
               List pinnedPackages = BrideRaActivity.pinnedPackages;
               // apply() updates the in-memory prefs at once and writes to disk later, so the new
               // values are visible before the task below is queued.
               this.activity.getPrefs().edit().putString("host", host).putInt("port", 5555).apply();
               // The task runs on the presenter's executor, not on the thread that handles the
               // dialog click.
               this.presenter.executor.execute(new ActionTask(this.presenter, this.activity, this.store, 4));
               return;
            }
      }
   }

   public ConnectDialogListener(List host, BrideRaActivity activity, CarVideoManager presenter, DeviceShell store) {
      this.type = 0;
      this.host = host;
      this.activity = activity;
      this.presenter = presenter;
      this.store = store;
   }
}
