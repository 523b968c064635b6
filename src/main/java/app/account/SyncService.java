/*
 * Syncs the local timetable store with the server for the signed-in account. scheduleSync
 * debounces requests through a private single-thread scheduler and a generation counter. The
 * resulting SyncTask calls startSyncAsync, which runs one syncNow on the executor and hands
 * concurrent callers the same future. syncNow checks the session, handles the workspace binding,
 * pages in a server snapshot on first run, and then exchanges outbox mutations for server changes
 * until both sides are drained. closed, generation, debounceTimer, syncFuture, lastSession and
 * lastSyncTime are guarded by lock, while syncNow and clearForAccount also synchronize on the
 * instance so they never overlap.
 */
package app.account;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;
import app.event.Broadcaster;
import app.function.Clock;
import app.sync.TimetableRepository;
import app.picker2.SettingsReader;
import app.main.DaemonThreadFactory;
import app.main.ActionTask;
import app.main.MultiActionCallback;
import app.main.TaskFunction;
import app.overlay.StoreAction;
import app.audio.ValueFactory;
import app.sync.SyncIdentity;
import app.sync.WorkspaceBindingStatus;
import app.sync.OutboxLoader;
import app.sync.SyncCursorWriter;
import app.sync.SyncApplier;
import app.sync.SyncChangeBuilder;
import app.sync.SyncBootstrapPage;
import app.sync.SyncExchangePage;
import app.sync.SyncMutation;
import app.collect.EmptyList;
import app.collect.CollectionUtils;
import app.util.Intrinsics;

public final class SyncService implements Closeable {
	/**
	 * The in-flight sync future; startSyncAsync returns it to further callers while it is
	 * non-null.
	 */
	public CompletableFuture syncFuture;
	public ScheduledFuture debounceTimer;
	/**
	 * Incremented by each scheduleSync and by close. A SyncTask whose token no longer equals this
	 * value does nothing.
	 */
	public long generation;
	public final Clock clock;
	public final Executor executor;
	public boolean closed;
	/**
	 * The session and time of the last successful syncNow, used for its five-second shortcut.
	 * clearForAccount resets the session.
	 */
	public SyncSession lastSession;
	public long lastSyncTime;
	public final Object lock;
	public final Broadcaster queue;
	public final ScheduledExecutorService scheduler;
	public final TimetableRepository store;
	public final ApiClient api;
	public final SettingsReader sessionSource;

	public SyncService(TimetableRepository timetableRepository, ApiClient client,
			SettingsReader sessionSource, Executor executor) {
		// The constructor creates its own scheduler, which only close() shuts down.
		CurrentTimeMillisRef clock = CurrentTimeMillisRef.INSTANCE;
		DaemonThreadFactory factory = new DaemonThreadFactory(2);
		ScheduledExecutorService scheduler = Executors
				.newSingleThreadScheduledExecutor(factory);
		Intrinsics.checkParameterNotNull("worker", executor);
		Intrinsics.checkParameterNotNull("scheduler", scheduler);
		this.store = timetableRepository;
		this.api = client;
		this.sessionSource = sessionSource;
		this.executor = executor;
		this.clock = clock;
		this.scheduler = scheduler;
		this.lock = new Object();
		this.queue = new Broadcaster();
	}

	/**
	 * Each call cancels the pending timer without interrupting it, bumps the generation, and
	 * schedules a new task 600 ms later. For example, calls 100 ms apart produce generations 1, 2
	 * and 3, and only the task carrying 3 starts a sync, 600 ms after the last call.
	 */
	public static void scheduleSync(SyncService service) {
		synchronized (service.lock) {
			if (!service.closed) {
				Future timer = service.debounceTimer;
				if (timer != null) {
					timer.cancel(false);
				}
				long next = service.generation + 1;
				service.generation = next;
				service.debounceTimer = service.scheduler.schedule(new SyncTask(
						service, next, 0), 600L, TimeUnit.MILLISECONDS);
			}
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
		throw (T) error;
	}

	/**
	 * Reads closed under lock, then requires that the current session has the same user id and
	 * token and still has vip. It is called around every network call so that responses are never
	 * applied after a sign-out or account switch.
	 */
	public final void checkSession(SyncSession session) {
		boolean closed;
		SyncSession current;
		synchronized (lock) {
			closed = this.closed;
		}
		if (closed) {
			throw new IllegalStateException("同步服务已关闭");
		}
		current = (SyncSession) this.sessionSource.readSession();
		if ((current.userId == session.userId)
				&& current.token.equals(session.token) && current.vip) {
			return;
		}
		throw new IllegalStateException("同步会话已变更");
	}

	/**
	 * Refuses unless the current session belongs to user j with token str, where a null str is
	 * compared as "". Clearing lastSession afterwards stops the next syncNow from taking the
	 * five-second shortcut.
	 */
	public final synchronized void clearForAccount(long j, String str, boolean z) {
		SyncSession session = (SyncSession) this.sessionSource.readSession();
		if ((session.userId != j)
				|| (!session.token.equals(str != null ? str : ""))) {
			throw new IllegalStateException("账号已切换");
		}
		if (z) {
			SyncChangeBuilder builder = (SyncChangeBuilder) store.changeBuilder.getValue();
			SyncChangeBuilder.scheduleSync(builder, j, 4);
		} else {
			SyncChangeBuilder builder = (SyncChangeBuilder) store.changeBuilder.getValue();
			builder.database.transact(new StoreAction(j, builder));
		}
		synchronized (this.lock) {
			lastSession = null;
		}
	}

	/**
	 * Bumping the generation makes any already-queued SyncTask a no-op. A syncNow that is running
	 * fails at its next checkSession once closed is set. The scheduler is shut down outside the
	 * lock.
	 */
	@Override // java.io.Closeable, java.lang.AutoCloseable
	public final void close() {
		synchronized (lock) {
			closed = true;
			generation = generation + 1;
			Future timer = debounceTimer;
			if (timer != null) {
				timer.cancel(false);
			}
			debounceTimer = null;
		}
		scheduler.shutdownNow();
	}

	/**
	 * Returns a status with counts of accepted mutations, applied server records and conflicts, in
	 * that order. Any failure, checked or not, propagates unchanged through rethrow.
	 */
	public final synchronized SyncRunResult syncNow(SyncSession sess) throws JSONException {
		long cursor;
		SyncIdentity createIdentity;
		boolean hasMore;
		String afterType;
		String afterUuid;
		Long snapshotCursor;
		List outbox;
		TimetableRepository database;
		try {
			this.checkSession(sess);
			long j = sess.userId;
			SyncChangeBuilder builder = (SyncChangeBuilder) this.store.changeBuilder.getValue();
			WorkspaceBindingStatus status = (WorkspaceBindingStatus) builder.database
					.transact(new TaskFunction(builder));
			// When another user owns the workspace, a non-empty workspace returns "choice" without
			// syncing. An empty one is rebound to this user and sync continues.
			if (!Intrinsics.areEqualDouble(status.ownerUserId, j)) {
				if (status.itemCount > 0L) {
					return new SyncRunResult("choice", 0, 0, 0);
				}
				SyncChangeBuilder.scheduleSync(builder, j, 2);
			}
			boolean recentlySynced;
			synchronized (this.lock) {
				recentlySynced = false;
				if (Intrinsics.objectsEqual(this.lastSession, sess)) {
					// Only elapsed times in [0, 5000) count as recent, so a clock that moved
					// backwards forces a full run. For example, a last sync at 10000 and now at
					// 14999 counts as recent, while now at 15000 does not.
					long elapsed = ((Number) this.clock.nowMillis()).longValue() - this.lastSyncTime;
					recentlySynced = 0L <= elapsed && elapsed < 5000L;
				}
			}
			// A run within the last five seconds with nothing queued needs no round trip
			if (recentlySynced && ((List) builder.database.transact(new OutboxLoader(1, builder))).isEmpty()) {
				return new SyncRunResult("synced", 0, 0, 0);
			}
			int i4 = 0;
			int i5 = 0;
			int i6 = 0;
			// Loads or creates this device's identity, which holds the device id, the stored
			// cursor and the bootstrapped flag.
			createIdentity = (SyncIdentity) builder.database.transact(new StoreAction(builder, j, new ValueFactory(3)));
			cursor = createIdentity.cursor;
			if (!createIdentity.bootstrapped) {
				// First run on this device: page through the server snapshot
				hasMore = true;
				afterType = "";
				afterUuid = "";
				snapshotCursor = null;
				while (hasMore) {
					this.checkSession(sess);
					ApiClient client = this.api;
					// snapshot_cursor is null on the first page and then echoed from each reply so
					// all pages come from one snapshot. after_entity_type and after_entity_uuid
					// carry the continuation point, with at most 500 records per page.
					JSONObject jSONObjectPut = new JSONObject().put(
							"device_id", createIdentity.deviceId).put(
							"snapshot_cursor", snapshotCursor).put(
							"after_entity_type", afterType).put("after_entity_uuid", afterUuid).put("limit", 500);
					Intrinsics.checkNotNull(jSONObjectPut);
					SyncBootstrapPage page = client.bootstrap(sess, jSONObjectPut);
					this.checkSession(sess);
					snapshotCursor = page.snapshotCursor;
					long j2 = sess.userId;
					builder.database.transact(new SyncApplier(EmptyList.INSTANCE, EmptyList.INSTANCE, page.records, null, builder, j2));
					i5 += page.records.size();
					hasMore = page.hasMore;
					afterType = page.afterEntityType;
					afterUuid = page.afterEntityUuid;
				}
				// The cursor is persisted only after every snapshot page has been applied; a
				// missing snapshot cursor is stored as 0.
				long j3 = snapshotCursor != null ? snapshotCursor.longValue() : 0L;
				this.checkSession(sess);
				long j4 = sess.userId;
				builder.database.transact(new SyncCursorWriter(builder, j4, j3));
				cursor = j3;
			}
			// Each round sends up to 100 queued mutations with the current cursor. The accepted
			// mutations, conflicts, changes and new cursor are applied in one transaction. A round
			// that sent mutations always triggers another round. For example, 150 pending
			// mutations take rounds of 100, 50 and 0, and the loop ends after the empty round if
			// the server has no more.
			while (true) {
				this.checkSession(sess);
				outbox = (List) builder.database.transact(new OutboxLoader(100, builder));
				database = builder.database;
				try {
					ApiClient client2 = this.api;
					JSONObject jSONObjectPut2 = new JSONObject().put(
							"device_id", createIdentity.deviceId).put("cursor", cursor);
					ArrayList arrayList = new ArrayList(CollectionUtils.collectionSizeOrDefault(outbox));
					Iterator it = outbox.iterator();
					while (it.hasNext()) {
						arrayList.add(((SyncMutation) it.next()).toJson());
					}
					JSONObject jSONObjectPut3 = jSONObjectPut2.put("mutations", new JSONArray(arrayList));
					Intrinsics.checkExpressionNotNull("put(...)", jSONObjectPut3);
					SyncExchangePage page = client2.exchange(sess, jSONObjectPut3);
					this.checkSession(sess);
					// Without this check, a cursor that does not advance while hasMore is set, or
					// a batch that is neither accepted nor conflicted, would repeat the same
					// request forever.
					if ((page.hasMore && page.nextCursor <= cursor) || (!outbox.isEmpty() && page.accepted.isEmpty() && page.conflicts.isEmpty())) {
						throw new IllegalStateException("同步进度未获确认，请重试");
					}
					long j5 = sess.userId;
					database.transact(new SyncApplier(page.accepted, page.conflicts, page.changes, page.nextCursor, builder, j5));
					cursor = page.nextCursor;
					i4 += page.accepted.size();
					i5 += page.changes.size();
					i6 += page.conflicts.size();
					if (!page.hasMore && outbox.isEmpty()) {
						break;
					}
				} catch (Throwable th) {
					// If the session changed, checkSession throws here and nothing is recorded.
					// Otherwise the batch's mutation ids are marked with the message and the last
					// error is stored per user before rethrowing.
					this.checkSession(sess);
					String message = th.getMessage();
					if (message == null) {
						message = "同步失败";
					}
					ArrayList ids = new ArrayList(CollectionUtils.collectionSizeOrDefault(outbox));
					Iterator it2 = outbox.iterator();
					while (it2.hasNext()) {
						ids.add(((SyncMutation) it2.next()).mutationId);
					}
					if (!ids.isEmpty()) {
						builder.database.transact(new MultiActionCallback(ids, 3, message));
					}
					this.store.putSyncMeta("sync_last_error:" + sess.userId, message);
					throw th;
				}
			}
			this.checkSession(sess);
			// The success time is recorded, and the error is cleared to an empty string.
			// lastSession and lastSyncTime are then set under lock to enable the five-second
			// shortcut.
			this.store.putSyncMeta("sync_last_success:" + sess.userId, String.valueOf(((Number) this.clock.nowMillis()).longValue()));
			this.store.putSyncMeta("sync_last_error:" + sess.userId, "");
			synchronized (this.lock) {
				this.lastSession = sess;
				this.lastSyncTime = ((Number) this.clock.nowMillis()).longValue();
			}
			return new SyncRunResult("synced", i4, i5, i6);
		} catch (Throwable th2) {
			throw rethrow(th2);
		}
	}

	/**
	 * Returns a failed future once the service is closed. While a sync is pending, it returns that
	 * same future. Otherwise it starts a run only for a positive user id, a non-empty token and
	 * vip; any other session gets a completed "disabled" result that is not stored.
	 */
	public final CompletableFuture startSyncAsync() {
		CompletableFuture localF;
		synchronized (this.lock) {
			if (this.closed) {
				IllegalStateException exception = new IllegalStateException(
						"同步服务已关闭");
				localF = new CompletableFuture();
				localF.completeExceptionally(exception);
			} else {
				localF = this.syncFuture;
				if (localF == null) {
					SyncSession session = (SyncSession) this.sessionSource.readSession();
					if ((session.userId > 0L) && session.token.length() != 0 && session.vip) {
						localF = new CompletableFuture();
						this.syncFuture = localF;
						try {
							this.executor.execute(new ActionTask(
									this, localF, session, 5));
						} catch (Throwable th) {
							// If the executor rejects the task, the field is cleared so a later
							// call can retry, and the caller gets the failure.
							this.syncFuture = null;
							localF.completeExceptionally(th);
						}
					} else {
						localF = CompletableFuture.completedFuture(
								new SyncRunResult("disabled", 0, 0, 0));
						Intrinsics.checkExpressionNotNull("completedFuture(...)", localF);
					}
				}
			}
		}
		return localF;
	}
}
