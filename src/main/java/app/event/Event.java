package app.event;

/** A message the phone-side server sends on a window's control socket. */
public interface Event {
}
