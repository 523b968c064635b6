package app.openid;

import android.os.IBinder;

/** The Heytap OpenID service in another process, across its binder. */
public final class OpenIdProxy implements IOpenId {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
