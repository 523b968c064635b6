package app.audio;

import android.media.AudioManager;

/**
 * Forwards each focus callback to the controller's handler as a FocusChangeTask. The task carries
 * the generation this listener was made with, so callbacks from an older focus request are
 * dropped.
 */
public final class FocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final AudioFocusController owner;
    public final long generation;

    public FocusListener(AudioFocusController audioFocusController, long j) {
        this.owner = audioFocusController;
        this.generation = j;
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int i) {
        AudioFocusController audioFocusController = this.owner;
        audioFocusController.handler.post(new FocusChangeTask(audioFocusController, this.generation, i));
    }
}
