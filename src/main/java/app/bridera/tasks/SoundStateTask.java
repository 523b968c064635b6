/*
 * Applies a sound pipeline lifecycle change. It must run on the main thread, since the focus
 * controller asserts it. It acts only if the task's id equals the owner's generation and the
 * owner's renderer is the very pipeline held in the request. Mode 0, as ResultForwarder posts it,
 * releases the decoder and returns the controller to an inactive, unavailable state. Mode 1, as
 * DeferredAction posts it, marks the session active and chooses the focus state from
 * inputWakeEnabled and playRequested.
 */
package app.bridera.tasks;

import app.audio.AudioFocusController;
import app.audio.AudioPipeline;
import app.audio.AvailabilityState;
import app.util.Checks;
import app.util.DateHolder;

public final class SoundStateTask implements Runnable {
    public final int mode;
    public final int id;
    public final CarVideoManager owner;
    public final DateHolder request;

    public SoundStateTask(int i, CarVideoManager carvideomanager, DateHolder dateholder, int i2) {
        this.mode = i2;
        this.id = i;
        this.owner = carvideomanager;
        this.request = dateholder;
    }

    @Override
    public final void run() {
        AudioFocusController soundState;
        switch (this.mode) {
            case 0:
                AudioFocusController soundState2;
                int generation = this.id;
                CarVideoManager decoder = this.owner;
                DateHolder activated = this.request;
                // A generation mismatch makes the task a no-op, so a task posted before the
                // generation changed does nothing.
                if (generation == decoder.generation) {
                    Object swap = decoder.renderer;
                    Object newSound = activated.value;
                    if (newSound != null) {
                        // This compares identity, not equality; if the renderer has been replaced,
                        // the task does nothing.
                        if (swap == ((AudioPipeline) newSound)) {
                            decoder.releaseDecoder();
                            soundState2 = decoder.screenTracker;
                            soundState2.getClass();
                            AudioFocusController.assertMainThread();
                            soundState2.inBackground = false;
                            soundState2.sessionActive = false;
                            soundState2.abandonFocus();
                            soundState2.setState(AvailabilityState.UNAVAILABLE);
                            return;
                        }
                        return;
                    }
                    // An unset request value is reported through Checks.throwUninitialized, and
                    // throw null ends the branch either way.
                    Checks.throwUninitialized("sound");
                    throw null;
                }
                return;
            default:
                int sessionGeneration = this.id;
                CarVideoManager decoder2 = this.owner;
                DateHolder sound = this.request;
                if (sessionGeneration == decoder2.generation) {
                    AudioPipeline currentSound = decoder2.renderer;
                    Object newSound2 = sound.value;
                    if (newSound2 != null) {
                        if (currentSound == ((AudioPipeline) newSound2)) {
                            soundState = decoder2.screenTracker;
                            boolean inputPolicy = decoder2.inputWakeEnabled;
                            soundState.getClass();
                            AudioFocusController.assertMainThread();
                            // A released controller is left untouched.
                            if (!soundState.released) {
                                soundState.sessionActive = true;
                                soundState.inBackground = inputPolicy;
                                // Without input wake, the session is paused and focus is given up;
                                // with it, focus is requested only if play was requested, and
                                // otherwise the state becomes BACKGROUND.
                                if (!inputPolicy) {
                                    soundState.abandonFocus();
                                    soundState.setState(AvailabilityState.PAUSED);
                                } else if (soundState.playRequested) {
                                    soundState.requestFocus();
                                } else {
                                    soundState.setState(AvailabilityState.BACKGROUND);
                                }
                            }
                        }
                    } else {
                        Checks.throwUninitialized("sound");
                        throw null;
                    }
                }
                return;
        }
    }
}
