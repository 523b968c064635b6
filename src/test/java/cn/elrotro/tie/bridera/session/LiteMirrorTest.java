package cn.elrotro.tie.bridera.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.SurfaceTexture;
import android.media.session.MediaSession;
import android.view.TextureView;

import app.core.Pair2;
import app.overlay.MirrorSession;
import cn.elrotro.tie.bridera.ui.BrideRaActivity;
import cn.elrotro.tie.bridera.ui.CarHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.phone.PhoneStandIn;

/** The Lite mirror (C4): the phone's screen on the car, turned off and on, and the steering wheel's keys. */
@RunWith(RobolectricTestRunner.class)
public class LiteMirrorTest {
    @Test
    public void mirrorTurnsThePhonesScreenOffAndOnAndTakesTheWheelsKeys() throws Exception {
        try (PhoneStandIn phone = new PhoneStandIn(0, true, null)) {
            BrideRaActivity car = CarHost.open();
            CarHost.connect(car, "Lite 镜像", phone.port());
            TextureView video = car.rootLayout.findViewWithTag("lite-video");
            video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 800, 600);
            MirrorSession mirror = car.getServerState().keyRelay;
            // The touch check at the end reads its width and height from this request, so the
            // request must be set before the test goes on.
            CarHost.waitFor(() -> mirror.pendingRequest != null);

            CarHost.tap(car.rootLayout, "关闭手机屏幕（不锁屏）");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // waitFor returns without failing after 20 s, so it is the assert that follows which
            // reports a phone that never changed state.
            CarHost.waitFor(() -> mirror.phoneScreenOff);
            assertFalse(phone.phone.screenOn);
            CarHost.tap(car.rootLayout, "点亮手机屏幕");
            CarHost.waitFor(() -> phone.phone.screenOn);
            assertTrue(phone.phone.screenOn);

            // The system hands the wheel's buttons to the link's media session: next is a media key
            // on the phone; in a short-video app, previous swipes down.
            MediaSession.Callback wheel = ReflectionHelpers.getField(ReflectionHelpers.getField(CarHost.service.get().mediaSession, "mCallback"), "mCallback");
            wheel.onSkipToNext();
            CarHost.waitFor(() -> phone.phone.lastKey == 87);
            assertEquals(87, phone.phone.lastKey);
            phone.phone.startApp("com.ss.android.ugc.aweme", 0);
            wheel.onSkipToPrevious();
            CarHost.waitFor(() -> String.valueOf(phone.phone.lastTouch).contains("action 1"));
            Pair2 size = mirror.pendingRequest;
            int width = (Integer) size.first, height = (Integer) size.second;
            // With a request of 1080 by 2400, the expected text is "display 0 action 1 at
            // 540,1800": half the width, and 2400 - 600 down.
            assertEquals("display 0 action 1 at " + width / 2 + "," + (height - height / 4), phone.phone.lastTouch);
        }
    }
}
