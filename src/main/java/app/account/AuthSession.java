/*
 * Runs the login and profile-refresh flows against a shared token store, and commits a result only
 * while the stored token still equals the one the caller started with. login passes that expected
 * token to a Callback such as AuthRequest, normalizes the returned profile through
 * ProfileNormalizer, and writes it with the token through updateIfToken. refreshProfile fetches
 * the profile by GET and stores it the same way. After each successful write, clearState runs the
 * cache Clock and then notifies subscribers registered through subscribe.
 */
package app.account;

import app.function.Callback;
import app.function.Clock;
import app.api.ApiClient;
import app.sync.SyncState;
import app.util.Checks;
import java.util.Set;
import nameInput.Broadcaster;

import org.json.JSONObject;

/**
 * 登录认证用例：成功后按预期令牌比较并写入存储、清理缓存；失败时抛出带有是否已签发令牌标记的异常。
 */
public final class AuthSession {
	public final SyncState tokenStore;
	public final ApiClient api;
	public final Clock profileCache;
	public final Broadcaster listeners;
	/**
	 * Set to its ticket by WechatRecoverRequest before it posts; volatile so other threads see the
	 * latest value.
	 */
	public volatile String pendingToken;

	public AuthSession(SyncState tokenStore, ApiClient api, Clock profileCache) {
			this.tokenStore = tokenStore;
			this.api = api;
			this.profileCache = profileCache;
			this.listeners = new Broadcaster();
	}

	/**
	 * 执行登录并持久化最终返回的令牌。
	 */
	public JSONObject login(String expectedToken, Callback authenticate) {
		try {
			SyncState store = tokenStore;
			if (!Checks.areEqual(store.getToken(), expectedToken)) {
				throw new IllegalStateException("登录状态已变化，请重试");
			}
			// Stays false until the response carries a usable token, so AttachmentFailure tells
			// the caller whether a token had already been issued when a later step failed.
			var tokenIssued = false;
			JSONObject profile;
			try {
				profile = (JSONObject)authenticate.execute(expectedToken);

				String token = profile.optString("token");
				Checks.checkNotNull(token);

				// A token counts only when it is non-empty and the key is not JSON null; for
				// example, {"token": ""} ends in the missing-credential exception.
				boolean hasSessionToken = token.length() > 0 && !profile.isNull("token");
				if (!hasSessionToken) token = null;
				if (token != null) {
					tokenIssued = true;
					// The profile is copied and its token removed before normalizing, so the
					// returned profile never holds the token while the stored copy does.
					JSONObject accountProfile = new JSONObject(profile.toString());
					accountProfile.remove("token");
					JSONObject normalizedProfile = ProfileNormalizer.normalizeProfile(accountProfile);
					
					if (ProfileNormalizer.userId(normalizedProfile) <= 0L) {
						throw new IllegalArgumentException("账号信息无效");
					}
					JSONObject committedProfile = new JSONObject(normalizedProfile.toString());
					profile = committedProfile.put("token", token);
					Checks.checkResult("put(...)", profile);
					// Compare-and-set on the store, which fails if the stored token changed after
					// the check at the start.
					if (!store.updateIfToken(profile, expectedToken)) {
						throw new IllegalStateException("登录状态已变化，请重试");
					}
					clearState();
					return normalizedProfile;
				} else {
					throw new IllegalStateException("服务器未返回登录凭证");
				}
			
			} catch (Exception e) {
				// Every failure in the attempt, including the state checks above, is wrapped
				// together with the tokenIssued flag.
				throw new AttachmentFailure(tokenIssued, e);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * 调用缓存清理动作（忽略其异常），并通知订阅者。
	 */
	public void clearState() {
		try {
			profileCache.invoke();
		} catch (Throwable ignored) {
		}
		listeners.notifyListeners();
	}

	public RegistrationHandle subscribe(Clock listener) {
		Checks.checkParameter("listener", listener);
		return listeners.register(listener);
	}

	/**
	 * Reloads the profile from `GET /api/v2/auth/profile` and stores it while the
	 * session token is unchanged. Returns `false` when the token is empty or no
	 * longer matches the stored one.
	 */
	public boolean refreshProfile(String expectedToken) {
			boolean success = false;
			if (expectedToken != null && expectedToken.length() > 0) {
				SyncState store = tokenStore;
				String currentToken = expectedToken;
				if (!Checks.areEqual(store.getToken(), currentToken)) {
					currentToken = null;
				}
				if (currentToken != null) {
					// Loads the profile key set before the stored profile is read.
					Set profileKeys = ProfileNormalizer.profileKeys;
					if (ProfileNormalizer.userId(store.snapshot()) <= 0L) {
						throw new IllegalArgumentException("账号信息无效");
					}
					JSONObject normalizedProfile = ProfileNormalizer.normalizeProfile(ApiClient.unwrap(
						ApiClient.request(api.baseUrl, "/api/v2/auth/profile", "GET", null, expectedToken)));
					normalizedProfile.remove("token");
					success = store.updateIfToken(normalizedProfile, expectedToken);
					if (success) {
						clearState();
					}
				} else {
					success = false;
				}
			}
			return success;
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T)thrown;
	}
}
