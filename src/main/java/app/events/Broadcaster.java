package app.events;

/**
 * The observer registry under the name these callers use; see {@link app.broadcast.Broadcaster}.
 * It is also a nameInput.Broadcaster, so one registry can be cast to either name.
 */
public class Broadcaster extends nameInput.Broadcaster {
}
