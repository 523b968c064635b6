package cn.elrotro.tie.bridera.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.media.session.MediaSession;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import cn.elrotro.tie.bridera.ui.BrideRaActivity;
import cn.elrotro.tie.bridera.ui.CarHost;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import standin.phone.PhoneStandIn;

/** The link's foreground service (C5): media buttons to the phone, the floating mirror and return button. */
@RunWith(RobolectricTestRunner.class)
public class CarConnectionServiceTest {
    @Test
    public void serviceKeepsTheLinkMapsMediaButtonsAndFloats() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        try (PhoneStandIn phone = new PhoneStandIn(0, true, null)) {
            BrideRaActivity car = CarHost.open();
            CarConnectionService service = CarHost.service.get();
            assertEquals("车机互联", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
            CarHost.connect(car, "Lite 镜像", phone.port());
            TextureView video = car.rootLayout.findViewWithTag("lite-video");
            video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 800, 600);
            CarHost.waitFor(() -> service.getSession().keyRelay.codec != null);

            // The system hands media buttons to the link's session: pause goes to the phone.
            MediaSession.Callback buttons = ReflectionHelpers.getField(ReflectionHelpers.getField(service.mediaSession, "mCallback"), "mCallback");
            buttons.onPause();
            CarHost.waitFor(() -> phone.phone.lastKey == 127);
            assertEquals(127, phone.phone.lastKey);

            // With stashing turned on in the Lite menu, the mirror goes into a floating window that opens from its button.
            CarHost.tap(car.rootLayout, "镜像设置");
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
            CarHost.tap(car.rootLayout, "收纳投屏");
            floating("展开 Lite 悬浮投屏").performClick();
            CarHost.waitFor(() -> true);
            assertNotNull(floating("手机实时镜像"));

            // While the car screen is away, a floating button leads back to it.
            CarHost.screen.pause().stop();
            View back = floating("返回车机互联");
            back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
            assertEquals(BrideRaActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
            assertNull(floating("返回车机互联"));
        }
    }

    /** The view with this description in a window the service floats over other apps. */
    static View floating(String description) {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (((WindowManager.LayoutParams) window.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) continue;
            ArrayList<View> found = new ArrayList<>();
            window.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            if (!found.isEmpty()) return found.get(0);
        }
        return null;
    }
}
