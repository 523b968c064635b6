/*
 * Answers a choice in a list dialog by using the clicked index to pick from the captured list.
 * Depending on kind, it then connects a USB device from a BrideRaActivity or opens a ledger rule
 * editor from a LedgerActivity.
 */
package app.bridera;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import cn.elrotro.tie.bridera.ui.BrideRaActivity;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class DeviceSelectHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final Activity activity;
    public final Object item;
    /**
     * Must hold its entries in the same order as the dialog's items, because the clicked position
     * i indexes it directly.
     */
    public final List captured;

    public DeviceSelectHandler(Activity activity, Object item, List captured, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
        this.captured = captured;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0: {
                BrideRaActivity brideRaActivity = (BrideRaActivity) this.activity;
                UsbManager manager = (UsbManager) this.item;
                ArrayList devices = (ArrayList) this.captured;
                List list = BrideRaActivity.pinnedPackages;
                Object device = devices.get(i);
                brideRaActivity.connectUsbDevice(manager, (UsbDevice) device);
                break;
            }
            default: {
                LedgerActivity ledgerActivity = (LedgerActivity) this.activity;
                // item is the rule's JSONObject. The entry picked from captured is passed
                // alongside the activity's recurringRules, and 16 is forwarded unchanged.
                LedgerActivity.openRuleEditor(ledgerActivity, (JSONObject) this.item, (List) ledgerActivity.recurringRules,
                        (JSONObject) this.captured.get(i), 16);
                break;
            }
        }
    }
}
