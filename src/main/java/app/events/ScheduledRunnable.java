package app.events;

/** Kotlin's Function0 as a type only: something that supplies a value. */
public interface ScheduledRunnable {
}
