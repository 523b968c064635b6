package cn.elrotro.tie.bridera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;

import app.bridera.tasks.CarVideoManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import standin.phone.PhoneStandIn;

/** The phone's sound on the car (C6) under audio focus, and the Bluetooth voice route. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAudioTest {
    @Test
    public void phoneSoundPlaysUnderFocusUntilTheVoiceRouteTakesOver() throws Exception {
        AtomicInteger played = new AtomicInteger();
        // The listener adds each write's byte count, so any positive total proves sound reached an
        // AudioTrack.
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> played.addAndGet(bytes.length));
        try (PhoneStandIn phone = new PhoneStandIn(0, true, null)) {
            BrideRaActivity car = CarHost.open();
            CarHost.connect(car, "输入手机地址", phone.port());
            CarVideoManager link = car.getServerState();
            CarHost.waitFor(() -> played.get() > 0);
            assertTrue(played.get() > 0);
            assertNotNull(shadowOf((AudioManager) car.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest());
            // Row 3 of the settings menu carries the phone-sound status text.
            assertEquals("手机声音 · 播放中", menu(car).getListView().getItemAtPosition(3));

            // The phone's helper reports the route; while it carries the voice, the media sound stops on the car.
            phone.phone.voiceRoute = "CONNECTED";
            // Row 9 is the voice-route entry, and the dialog it opens is confirmed with its
            // positive button.
            shadowOf(menu(car)).clickOnItem(9);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            CarHost.waitFor(() -> link.focusMode.connected);
            assertEquals("蓝牙语音 · 已连接", menu(car).getListView().getItemAtPosition(9));
            // While the voice route is connected, the media renderer must be switched off.
            assertFalse(link.renderer.state.enabled);
        }
    }

    static AlertDialog menu(BrideRaActivity car) {
        car.rootLayout.findViewWithTag("car-settings").performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
