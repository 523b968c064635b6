package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import app.function.Callback;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;

/** The phone's sound on the car (C6) under audio focus: ducked, paused, resumed, stale requests ignored. */
@RunWith(RobolectricTestRunner.class)
public class AudioFocusTest {
    final List<AvailabilityState> seen = new ArrayList<>();

    @Test
    public void soundFollowsTheCarsAudioFocus() {
        Context context = RuntimeEnvironment.getApplication();
        AudioFocusController focus = new AudioFocusController(context, new Callback() {
            @Override
            public Object invoke(Object state) {
                seen.add((AvailabilityState) state);
                return Unit.INSTANCE;
            }
        });
        ShadowAudioManager audio = shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        // As the link does: the session asks for sound, then the phone's sound stream starts.
        focus.playRequested = true;
        focus.sessionActive = true;
        focus.inBackground = true;
        focus.requestFocus();
        assertEquals(AvailabilityState.PLAYING, focus.state);
        AudioManager.OnAudioFocusChangeListener first = audio.getLastAudioFocusRequest().listener;

        change(first, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(AvailabilityState.DUCKED, focus.state);
        change(first, AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(AvailabilityState.PLAYING, focus.state);
        // Another app takes the focus for good: the car pauses and gives its request back.
        change(first, AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(AvailabilityState.PAUSED, focus.status);
        assertNotNull(audio.getLastAbandonedAudioFocusRequest());

        // The user resumes; a late call for the old request changes nothing.
        focus.start();
        assertEquals(AvailabilityState.PLAYING, focus.entry);
        change(first, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(AvailabilityState.PLAYING, focus.state);
        assertEquals(List.of(AvailabilityState.PLAYING, AvailabilityState.DUCKED, AvailabilityState.PLAYING, AvailabilityState.PAUSED, AvailabilityState.PLAYING), seen);
    }

    static void change(AudioManager.OnAudioFocusChangeListener listener, int change) {
        listener.onAudioFocusChange(change);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
