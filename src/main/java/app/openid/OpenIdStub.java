package app.openid;

/** The Heytap OpenID interface's binder side: its first transaction code. */
public final class OpenIdStub {
    public static final int DESCRIPTOR = android.os.IBinder.FIRST_CALL_TRANSACTION;

    private OpenIdStub() {
    }
}
