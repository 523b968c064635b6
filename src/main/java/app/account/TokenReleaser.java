/*
 * Completion callback that ends a SessionManager run for one token by calling commit with persist
 * true, whatever it receives, and returns Done.INSTANCE.
 */
package app.account;

import app.function.Callback2;
import app.result.Done;

public final class TokenReleaser implements Callback2 {
	public final SessionManager session;
	public final String token;

	public TokenReleaser(SessionManager session, String token) {
		this.session = session;
		this.token = token;
	}

	@Override
	public Object invoke(Object result, Object cause) {
		Throwable error = (Throwable)cause;
		this.session.commit(this.token, true);
		return Done.INSTANCE;
	}
}
