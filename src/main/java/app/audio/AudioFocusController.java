package app.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import app.function.Callback;

/**
 * The car's audio focus for the phone's media sound. playRequested: the link asked for sound;
 * sessionActive: the phone's sound stream runs; inBackground: the user wants it heard. Each focus
 * request has its generation, so callbacks of an older request are ignored. Main thread only.
 */
public final class AudioFocusController {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AudioManager audioManager;
    public final Callback listener;
    public long focusGeneration;
    public boolean released;
    public boolean playRequested;
    public boolean inBackground;
    public boolean sessionActive;
    public AvailabilityState state = AvailabilityState.STOPPED;
    public AvailabilityState status = state;
    public AvailabilityState entry = state;
    public AudioFocusRequest request;

    public AudioFocusController(Context context, Callback listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Check failed.");
        }
    }

    public static void clearPending() {
        assertMainThread();
    }

    public void setState(AvailabilityState next) {
        if (state != next) {
            state = status = entry = next;
            listener.invoke(next);
        }
    }

    public void updateState(AvailabilityState next) {
        setState(next);
    }

    public void updateAvailability(AvailabilityState next) {
        setState(next);
    }

    /** Asks for media focus; it is granted at once or later through FocusListener. */
    public void requestFocus() {
        abandonFocus();
        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build();
        request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(attributes).setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(new FocusListener(this, focusGeneration), handler).build();
        int result = audioManager.requestAudioFocus(request);
        setState(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? AvailabilityState.PLAYING : AvailabilityState.INTERRUPTED);
    }

    public void abandonFocus() {
        focusGeneration++;
        if (request != null) {
            audioManager.abandonAudioFocusRequest(request);
            request = null;
        }
    }

    public void pause() {
        abandonFocus();
    }

    /** The user wants the sound again: focus is asked for once the link has asked for sound. */
    public void start() {
        assertMainThread();
        if (released) {
            return;
        }
        inBackground = true;
        if (sessionActive) {
            if (playRequested) {
                requestFocus();
            } else {
                setState(AvailabilityState.BACKGROUND);
            }
        }
    }

    public void onBackground() {
        if (!inBackground) {
            start();
        }
    }

    public void close() {
        released = true;
        abandonFocus();
    }
}
