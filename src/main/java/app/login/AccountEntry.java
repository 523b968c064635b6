/*
 * One entry on the login controller stack: its invite data, whether it is the register screen, and
 * the LoginController attached after construction.
 */
package app.login;

import app.util.Intrinsics;

import org.json.JSONObject;

public final class AccountEntry {
    public final boolean register;
    public final JSONObject inviteData;
    public LoginController controller;

    public AccountEntry(JSONObject jSONObject, boolean z) {
        this.register = z;
        this.inviteData = jSONObject;
    }

    public final LoginController getController() {
        LoginController loginController = this.controller;
        if (loginController != null) {
            return loginController;
        }
        // controller is assigned by ControllerStack.openController after the entry is built;
        // reading it earlier throws.
        Intrinsics.throwUninitializedPropertyAccessException("controller");
        throw null;
    }
}
