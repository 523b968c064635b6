/*
 * Hands a stored login token to background work once, with one lock guarding the closed flag and
 * the committed and pending tokens. offerToken accepts only a token equal to the store's current
 * one, dispatches the first, and queues a later different one as pending. dispatch runs a
 * BackgroundTask on the worker. commit, called by TokenReleaser or on rejection, notifies
 * listeners and dispatches a still-valid pending token. close stops further dispatches.
 */
package app.account;

import adb.BackgroundTask;
import app.main.ThunkSupplier;
import app.sync.SyncState;
import app.util.Checks;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import nameInput.Broadcaster;

/**
 * 登录令牌迁移管理器：确保只在凭证稳定存储、会话未关闭且令牌未被替换时迁移一次。
 */
public final class SessionManager implements AutoCloseable {
	public final SyncState tokenStore;
	public final AuthSession accounts;
	public final Executor worker;
	public final ThunkSupplier callback;
	public final Object lock;
	public final Broadcaster queue = new Broadcaster();
	public final RegistrationHandle executor;
	public String initialToken;
	/**
	 * A newer token waiting for the current run to commit; cleared on empty offers and on close.
	 */
	public String pendingToken;
	/**
	 * The token of the running dispatch. While it is non-null, offerToken starts nothing new and
	 * only records a different token as pending.
	 */
	public String committedToken;
	public boolean closed;

	public SessionManager(SyncState tokenStore, AuthSession accounts, Executor worker, ThunkSupplier callback) {
		Checks.checkParameter("accounts", accounts);
		Checks.checkParameter("worker", worker);
		this.tokenStore = tokenStore;
		this.accounts = accounts;
		this.worker = worker;
		this.callback = callback;
		this.lock = new Object();
		this.initialToken = tokenStore.getToken();
		this.executor = accounts.subscribe(new ThunkSupplier(4, this));
	}

	/**
	 * 会话未关闭且存储中的令牌仍是给定令牌时返回 true。
	 */
	public boolean isCurrent(String token) {
		boolean result;
		synchronized (this.lock) {
			result = !this.closed && Checks.areEqual(this.tokenStore.getToken(), token);
		}
		return result;
	}

	/**
	 * 结束一次迁移：必要时通知监听者，并派发期间排队的新令牌。
	 */
	public void commit(String token, boolean persist) {
		String pending;
		synchronized (this.lock) {
			pending = this.pendingToken;
			// The pending token runs only while the manager is open, if it differs from the
			// finished token and is still the stored one. Otherwise committedToken becomes null,
			// so the next offer can dispatch again.
			if (pending == null || this.closed
				|| pending.equals(token)
				|| !Checks.areEqual(this.tokenStore.getToken(), pending)) {
				pending = null;
			}
			this.committedToken = pending;
			this.pendingToken = null;
		}
		// Listeners are told only for runs finished through TokenReleaser whose token is still
		// current after the update.
		if (persist && this.isCurrent(token)) {
			this.queue.notifyListeners();
		}
		if (pending != null) {
			this.dispatch(pending);
		}
	}

	/**
	 * 标记会话已关闭，丢弃排队的令牌并释放订阅。
	 */
	@Override
	public void close() throws Exception {
		synchronized (this.lock) {
			this.closed = true;
			this.pendingToken = null;
		}
		AutoCloseable executor = this.executor;
		if (executor instanceof AutoCloseable) {
			executor.close();
			return;
		}
		if (!(executor instanceof ExecutorService)) {
			throw new IllegalArgumentException();
		}
		ExecutorService executorService = (ExecutorService)executor;
		if (executorService == ForkJoinPool.commonPool()) {
			return;
		}
		boolean terminated = executorService.isTerminated();
		if (terminated) {
			return;
		}
		executorService.shutdown();
		boolean interrupted = false;
		while (!terminated) {
			try {
				terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
			} catch (InterruptedException ingored) {
				if (!interrupted) {
					executorService.shutdownNow();
					interrupted = true;
				}
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	public void dispatch(String token) {
		try {
			this.worker.execute(new BackgroundTask(this, 7, token));
		} catch (Exception ignored) {
			this.commit(token, false);
		}
	}

	/**
	 * 接收当前原生令牌，并在它首次稳定后请求一次迁移。
	 */
	public void offerToken(final String token) {
		boolean dispatch;
		synchronized (this.lock) {
			if (this.closed) {
				dispatch = false;
			} else if (token == null || token.length() == 0) {
				this.pendingToken = null;
				dispatch = false;
			} else if (Checks.areEqual(this.tokenStore.getToken(), token)) {
				if (this.committedToken != null) {
					dispatch = false;
					if (!this.committedToken.equals(token)) {
						this.pendingToken = token;
					}
				} else {
					dispatch = true;
					// Recorded inside the lock before dispatching, so a repeated offer of the same
					// token cannot dispatch twice.
					this.committedToken = token;
				}
			} else {
				dispatch = false;
			}
		}
		if (dispatch) {
			Checks.checkNotNull(token);
			this.dispatch(token);
		}
	}
}
