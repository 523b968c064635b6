package app.defaults;

import app.openid.IOpenId;

/** The connection to the Heytap OpenID service: openId once bound (null when lost); waiters on lock are woken on connect. */
public final class OpenIdHolder {
    public IOpenId openId;
    public final Object lock = new Object();
}
