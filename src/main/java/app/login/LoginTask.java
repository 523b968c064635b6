/*
 * Runnable that makes one login or registration attempt and then posts the outcome to the UI
 * thread as a LoginResultTask. register takes precedence over loginMethod; otherwise "mobile" uses
 * the phone number and verification code, and any other method uses the username and password.
 * Each path passes the stored token and a request object to AuthSession.login, and any exception
 * becomes a failure outcome, so the result task always runs.
 */
package app.login;

import org.json.JSONObject;

import app.account.AuthRequest;
import app.account.AuthSession;
import app.main.ValueSaver;
import kotlin.Result.Failure;
import errors.Failures;
import main.AccountCall;

public final class LoginTask implements Runnable {
   public final String loginMethod;
   public final boolean register;
   public final LoginController owner;
   public final String verifyCode;
   public final String inviteCode;
   public final String username;
   public final String password;
   public final String phone;

   public LoginTask(LoginController owner, boolean register, String username, String password, String inviteCode, String loginMethod, String phone, String verifyCode) {
      this.owner = owner;
      this.register = register;
      this.username = username;
      this.password = password;
      this.inviteCode = inviteCode;
      this.loginMethod = loginMethod;
      this.phone = phone;
      this.verifyCode = verifyCode;
   }

   @Override
   public final void run() {
      Object outcome;
      try {
         if (this.register) {
            AuthSession accounts = this.owner.accounts;
            // Registration builds an AuthRequest with mode 0 from the username, password and
            // invite code; phone login below reuses AuthRequest with mode 1, putting the phone
            // number and code in the same positions.
            AuthRequest call = new AuthRequest(accounts, this.username, this.password, this.inviteCode, 0);
            outcome = accounts.login(accounts.tokenStore.getToken(), call);
         } else if ("mobile".equals(this.loginMethod)) {
            AuthSession accounts = this.owner.accounts;
            AuthRequest call = new AuthRequest(accounts, this.phone, this.verifyCode, this.inviteCode, 1);
            outcome = accounts.login(accounts.tokenStore.getToken(), call);
         } else {
            AuthSession accounts = this.owner.accounts;
            // Account login uses AccountCall instead and passes no invite code.
            AccountCall call = new AccountCall(accounts, this.username, this.password, 1);
            outcome = accounts.login(accounts.tokenStore.getToken(), call);
         }
      } catch (Throwable e) {
         outcome = Failures.create(e);
      }

      // Analytics run only when the outcome is not a kotlin Result.Failure; has_invite_code is
      // false for a null or empty code.
      if (!(outcome instanceof Failure)) {
         try {
            if (this.register) {
               ValueSaver tracker = this.owner.loginHelper;
               JSONObject properties = new JSONObject().put("register_method", "account")
                     .put("has_invite_code", !(this.inviteCode == null || this.inviteCode.length() == 0));
               tracker.invoke("account_register_success", properties);
            } else {
               ValueSaver tracker = this.owner.loginHelper;
               JSONObject properties = new JSONObject().put("login_method", this.loginMethod);
               tracker.invoke("account_login_success", properties);
            }
         } catch (Throwable e) {
            Failures.create(e);
         }
      }

      // This runs on every path, success or failure, and passes register so the result task can
      // choose its wording.
      this.owner.activity.runOnUiThread(new LoginResultTask(0, this.owner, outcome, this.register));
   }
}
