package app.task;

/** An action run with no arguments. */
public interface Action extends Runnable {
}
