/*
 * A Clock whose get refreshes the given AppState and returns Unit; every variant value takes this
 * same path.
 */
package app.picker2;

import app.account.AppState;
import app.function.Clock;

import kotlin.Unit;

public final class CallbackTask implements Clock {
   public final int variant;
   public final AppState target;

   public CallbackTask(AppState target, int variant) {
      this.variant = variant;
      this.target = target;
   }

   @Override
   public final Object get() {
      switch (this.variant) {
         case 0:
         case 1:
         default:
            this.target.refresh();
            return Unit.INSTANCE;
      }
   }
}
