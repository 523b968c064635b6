/*
 * Builds and sends one of two credential requests through the session's API client, chosen by
 * kind. Kind 0 registers with a username and password, and every other kind logs in with a mobile
 * number and a code. In both cases an invite code is added only when it is non-empty. The
 * unwrapped response is returned, and AuthSession.login expects it to be a JSONObject carrying a
 * token.
 */
package app.account;

import app.function.Callback;
import app.api.ApiClient;
import app.util.Checks;

import org.json.JSONObject;

public final class AuthRequest implements Callback {
	public final int kind;
	public final AuthSession session;
	public final String principal;
	public final String secret;
	public final String inviteCode;

	public AuthRequest(AuthSession session, String principal, String secret, String inviteCode, int kind) {
			this.kind = kind;
			this.session = session;
			this.principal = principal;
			this.secret = secret;
			this.inviteCode = inviteCode;
	}

	@Override
	public Object execute(Object pendingToken) {
		try {
			int kind = this.kind;
			String token = (String)pendingToken;
			switch (kind) {
				case 0: {
					ApiClient api = session.api;
					String username = principal;
					String password = secret;
					Checks.checkParameter("username", username);
					Checks.checkParameter("password", password);
					JSONObject credential = new JSONObject().put("username", username).put("password", password);
					String inviteCode = this.inviteCode;
					if (inviteCode != null && inviteCode.length() != 0) {
						credential.put("invite_code", inviteCode);
					}
					return ApiClient.unwrap(api.post(credential, "register", token));
				}
				default: {
					ApiClient api = session.api;
					JSONObject credential = new JSONObject().put("mobile", principal).put("code", secret);
					String inviteCode = this.inviteCode;
					if (inviteCode != null && inviteCode.length() != 0) {
						credential.put("invite_code", inviteCode);
					}
					return ApiClient.unwrap(api.post(credential, "loginByMobile", token));
				}
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows checked JSON exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T)thrown;
	}
}
