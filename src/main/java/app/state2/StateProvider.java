/*
 * Extends ScheduledRunnable with a getter that returns a ThemeDraft.
 */
package app.state2;

import app.events.ScheduledRunnable;

public interface StateProvider extends ScheduledRunnable {
    ThemeDraft get();
}
