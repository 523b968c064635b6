package nameInput;

/** The observer registry under the name these callers use; see {@link app.broadcast.Broadcaster}. */
public class Broadcaster extends app.event.Broadcaster {
}
