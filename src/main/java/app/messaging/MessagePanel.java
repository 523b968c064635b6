package app.messaging;

/** A message slot whose messages reach the UI thread (ScheduledRunnable kind 18) and go on to its bridge. */
public class MessagePanel {
    public final Bridge bridge;

    public MessagePanel(Bridge bridge) {
        this.bridge = bridge;
    }

    /** Takes each message with the request token it belongs to. */
    public interface Bridge {
        void dispatch(int token, Object payload);
    }
}
