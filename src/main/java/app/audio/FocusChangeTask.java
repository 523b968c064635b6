package app.audio;

/**
 * Applies one audio focus change on the controller's handler. The change is ignored when the
 * controller is released, when its focus generation has moved on, or when play, background and
 * session flags are not all set. Code -3 ducks, -2 interrupts, -1 pauses and gives up focus, and 1
 * resumes; other codes change nothing.
 */
public final class FocusChangeTask implements Runnable {
    public final AudioFocusController owner;
    public final long generation;
    public final int focusChange;

    public FocusChangeTask(AudioFocusController audioFocusController, long j, int i) {
        this.owner = audioFocusController;
        this.generation = j;
        this.focusChange = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AudioFocusController audioFocusController = this.owner;
        if (audioFocusController.released || this.generation != audioFocusController.focusGeneration || !audioFocusController.playRequested || !audioFocusController.inBackground || !audioFocusController.sessionActive) {
            return;
        }
        int i = this.focusChange;
        if (i == -3) {
            audioFocusController.setState(AvailabilityState.DUCKED);
            return;
        }
        if (i == -2) {
            audioFocusController.setState(AvailabilityState.INTERRUPTED);
        } else if (i == -1) {
            // Clearing inBackground makes later focus tasks fail the check above until the flag is
            // set again.
            audioFocusController.inBackground = false;
            audioFocusController.abandonFocus();
            audioFocusController.setState(AvailabilityState.PAUSED);
        } else if (i == 1) {
            audioFocusController.setState(AvailabilityState.PLAYING);
        }
    }
}
