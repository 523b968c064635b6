/*
 * A Runnable whose kind selects one of two jobs. Kind 0 fires a debounced SyncService run if its
 * generation token is still current. Any other kind treats target as a DialogController and token
 * as an item id. It finishes the active item as "completed", refreshes the timetable store on
 * success, and posts the outcome to the UI thread.
 */
package app.account;

import app.drawer.DialogController;
import app.main.CatalogTask;
import app.picker.PickerUtils;
import kotlin.Result.Failure;
import adb.BackgroundTask;
import java.io.Closeable;

public final class SyncTask implements Runnable {
	public final int kind;
	public final Closeable target;
	public final long token;

	public SyncTask(Closeable closeable, long j, int i) {
		this.kind = i;
		this.target = closeable;
		this.token = j;
	}

	@Override // java.lang.Runnable
	public final void run() {
		switch (kind) {
		case 0:
		// Debounced sync: only the latest scheduled generation starts a run
		SyncService syncService = (SyncService) this.target;
		long generation = this.token;
		boolean z;
		synchronized (syncService.lock) {
			// A mismatch means close() or a later scheduleSync has replaced this task. Clearing
			// debounceTimer under the lock marks the timer as already fired.
			if ((syncService.closed) || (generation != syncService.generation)) {
				z = false;
			} else {
				syncService.debounceTimer = null;
				z = true;
			}
		}
		if (z) {
			syncService.startSyncAsync().exceptionally(
					new NullErrorHandler());
		}
		return;
		default:
        // Marks the item as completed, then refreshes and reports back on the UI thread
        DialogController dialogController = (DialogController) this.target;
        long j3 = this.token;
        Object j;
        String str = "completed";
        try {
        	j = dialogController.repository.finishActive(j3, str);
        } catch (Throwable e) {
        	j = PickerUtils.wrapFailure(e);
        }
        // The refresh runs only when finishActive succeeded, and a refresh failure is wrapped and
        // dropped. The UI task still receives j, which is either the result or the wrapped
        // failure.
        if (!(j instanceof Failure)) {
        	CatalogTask store = dialogController.timetableStore;
        	try {
        		store.call();
        	} catch (Throwable e) {
        		PickerUtils.wrapFailure(e);
        	}
        }
        dialogController.activity.runOnUiThread(new BackgroundTask(dialogController, 19, j));
        return;
		}
	}
}
