package main;

import app.account.AuthSession;
import app.api.ApiClient;
import app.function.Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with an account (username or mobile) and its password: posts them to "login" and
 * returns the profile with its token, for AuthSession.login.
 */
public final class AccountCall implements Callback {
    public final int kind;
    public final AuthSession session;
    public final String account;
    public final String password;

    public AccountCall(AuthSession session, String account, String password, int kind) {
        this.kind = kind;
        this.session = session;
        this.account = account;
        this.password = password;
    }

    @Override
    public Object execute(Object pendingToken) {
        try {
            JSONObject credential = new JSONObject().put("username", account).put("password", password);
            return ApiClient.unwrap(session.api.post(credential, "login", (String) pendingToken));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
