package app.audio;

/** A playback failure whose message is shown to the user as it is. */
public final class PipelineException extends Exception {
    public PipelineException(String message) {
        super(message);
    }
}
