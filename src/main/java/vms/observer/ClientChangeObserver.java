package vms.observer;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

public final class ClientChangeObserver extends ContentObserver {

    public LoginOptions mIdentifierIdClient;
    public int clientId;

    public ClientChangeObserver(Handler handler) {
        super(handler);
    }

    /**
     * The 'onChange' method is overridden to handle client change notifications
     *
     * @param selfChange Indicates whether the change was self-induced
     */
    @Override
    public void onChange(boolean selfChange) {
        // Changes are forwarded only once mIdentifierIdClient is set, and until then each one is
        // just logged. The static call receives only clientId.
        if (mIdentifierIdClient != null) {
            LoginOptions.onClientChanged(clientId);
        } else {
            Log.e("VMS_SDK_Observer", "mIdentifierIdClient is null");
        }
    }
}
