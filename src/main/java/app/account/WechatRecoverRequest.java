/*
 * Callback that posts an account recovery request carrying an operation id, mode, identifier and
 * credential, and returns the profile object from the unwrapped response.
 */
package app.account;

import app.function.Callback;
import app.api.ApiClient;
import app.util.Checks;

import org.json.JSONObject;

public final class WechatRecoverRequest implements app.function.Callback {
	public final AuthSession session;
	public final String ticket;
	public final String operationId;
	public final String mode;
	public final String identifier;
	public final String credential;

	public WechatRecoverRequest(AuthSession session, String ticket, String operationId,
			String mode, String identifier, String credential) {
		this.session = session;
		this.ticket = ticket;
		this.operationId = operationId;
		this.mode = mode;
		this.identifier = identifier;
		this.credential = credential;
	}

	@Override
	public Object execute(Object pendingToken) {
		try {
			AuthSession session = this.session;
			String ticket = this.ticket;
			String operationId = this.operationId;
			String mode = this.mode;
			String identifier = this.identifier;
			String credential = this.credential;
			String token = (String)pendingToken;
			session.pendingToken = ticket;
			ApiClient api = session.api;
			Checks.checkParameter("operation", operationId);
			Checks.checkParameter("identifier", identifier);
			Checks.checkParameter("credential", credential);
			JSONObject response = ApiClient.unwrap(api.post(
				new JSONObject()
					.put("operation_id", operationId)
					.put("mode", mode)
					.put("identifier", identifier)
					.put("credential", credential),
				"wechat/recover", token));
			// getJSONObject throws when profile is absent or not an object, so a response without
			// it fails here instead of returning null.
			JSONObject profile = response.getJSONObject("profile");
			Checks.checkResult("recoverWechat(...)", profile);
			return profile;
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
