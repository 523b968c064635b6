/*
 * A Clock whose get schedules a sync through the given SyncService and then refreshes the
 * AppState, returning Unit. The variant value does not change these steps.
 */
package app.picker2;

import app.account.AppState;
import app.account.SyncService;
import app.function.Clock;

import kotlin.Unit;

public final class CleanupTask implements Clock {
   public final int variant;
   public final SyncService cleaner;
   public final AppState target;

   public CleanupTask(SyncService cleaner, AppState target, int variant) {
      this.variant = variant;
      this.cleaner = cleaner;
      this.target = target;
   }

   @Override
   public final Object get() {
      switch (this.variant) {
         case 0:
         default:
            SyncService.scheduleSync(this.cleaner);
            this.target.refresh();
            return Unit.INSTANCE;
      }
   }
}
