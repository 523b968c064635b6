/*
 * Registration listener for Android network service discovery that acts only when registration
 * fails, by writing a failure message into the activity's status view. The other three callbacks
 * pass the service info to NullChecks.checkParameterNotNull and do nothing else, so a successful
 * registration or an unregistration leaves the screen unchanged.
 */
package app.lan;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.widget.TextView;

import cn.elrotro.tie.presentation.lan.LanActivity;

import app.util.NullChecks;

public final class NsdListener implements NsdManager.RegistrationListener {
    public final LanActivity activity;

    public NsdListener(LanActivity lanActivity) {
        this.activity = lanActivity;
    }

    @Override // android.net.nsd.NsdManager.RegistrationListener
    public final void onRegistrationFailed(NsdServiceInfo nsdServiceInfo, int i) {
        NullChecks.checkParameterNotNull("s", nsdServiceInfo);
        // status must already be assigned when a registration fails; if it is still null,
        // throwUninitialized reports it and no message is shown.
        TextView textView = this.activity.status;
        if (textView != null) {
            textView.setText("设备发布失败，请检查网络权限");
        } else {
            NullChecks.throwUninitialized("status");
            throw null;
        }
    }

    @Override // android.net.nsd.NsdManager.RegistrationListener
    public final void onServiceRegistered(NsdServiceInfo nsdServiceInfo) {
        NullChecks.checkParameterNotNull("s", nsdServiceInfo);
    }

    @Override // android.net.nsd.NsdManager.RegistrationListener
    public final void onServiceUnregistered(NsdServiceInfo nsdServiceInfo) {
        NullChecks.checkParameterNotNull("s", nsdServiceInfo);
    }

    @Override // android.net.nsd.NsdManager.RegistrationListener
    public final void onUnregistrationFailed(NsdServiceInfo nsdServiceInfo, int i) {
        NullChecks.checkParameterNotNull("s", nsdServiceInfo);
    }
}
