package app.openid;

import android.os.IInterface;

/** Binder interface of the Heytap OpenID service (com.heytap.openid.IOpenID). */
public interface IOpenId extends IInterface {
}
