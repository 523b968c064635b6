/*
 * Holds two tests of the remote desktop screen. The first starts a MacScreenServer with user
 * "tie", password "secret" and a 300×190 screen. It feeds the activity an mDNS find and resolve
 * through ShadowNsdManager and signs in through the login dialog, first with a wrong password and
 * then the right one. It then rebuilds the screen from the session's tiles to match the server's
 * pixels, and checks the touch and key events the server records. The second test types a bare
 * IPv6 address and checks the login dialog's title and host line. The login form's fields are
 * reached by child index, and await polls for asynchronous results.
 */
package cn.elrotro.tie.presentation.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.discovery.TileBitmap;
import app.remote.standin.MacScreenServer;
import cn.elrotro.tie.Screens;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNsdManager;

/** R1: the Mac stand-in found over mDNS, signed in to, its screen shown, a click and a key sent. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDesktopActivityTest {
    @Test
    public void findsTheMacSignsInShowsItsScreenAndSendsInput() throws Exception {
        try (MacScreenServer mac = new MacScreenServer(0, "tie", "secret", 300, 190)) {
            ActivityController<RemoteDesktopActivity> controller = Robolectric.buildActivity(RemoteDesktopActivity.class).setup();
            RemoteDesktopActivity activity = controller.get();
            // The host's part of mDNS: the Mac's Screen Sharing service is found and resolved.
            ShadowNsdManager nsd = Shadow.extract(activity.getSystemService(NsdManager.class));
            NsdServiceInfo service = new NsdServiceInfo();
            service.setServiceName("Studio Mac");
            // The type must match the key the activity's discovery listener is registered under.
            service.setServiceType("_rfb._tcp.");
            nsd.getDiscoveryListeners("_rfb._tcp.").get(0).onServiceFound(service);
            // Runs the activity's found handling, which registers the resolve listener fetched
            // below.
            shadowOf(Looper.getMainLooper()).idle();
            service.setHost(InetAddress.getLoopbackAddress());
            service.setPort(mac.port());
            nsd.getResolveListeners(service).get(0).onServiceResolved(service);
            await(() -> activity.deviceListLayout.getChildCount() > 0);
            activity.deviceListLayout.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
            ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.custom)).getChildAt(0);
            // The form's children by index: 0 the host line, 1 user, 2 password, 5 status.
            TextView status = (TextView) form.getChildAt(5);
            ((EditText) form.getChildAt(1)).setText("tie");
            ((EditText) form.getChildAt(2)).setText("wrong");
            login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // A failed sign-in leaves the same dialog open, so it can be retried with new text.
            await(() -> status.getText().toString().contains("认证失败"));
            ((EditText) form.getChildAt(2)).setText("secret");
            login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Waits for a session and at least one received tile.
            await(() -> activity.session != null && !activity.session.tiles.isEmpty());
            int[] shown = new int[300 * 190];
            for (Object cell : activity.session.tiles.values()) {
                TileBitmap tile = (TileBitmap) cell;
                // Each tile is copied into the 300-wide buffer at offset y*300+x; a tile at x=64,
                // y=32 starts at 9664.
                tile.bitmap.getPixels(shown, tile.y * 300 + tile.x, 300, 0, 0, tile.bitmap.getWidth(), tile.bitmap.getHeight());
            }
            for (int i = 0; i < shown.length; i++) {
                // Drops the alpha byte, so a 0xff112233 pixel compares as 0x112233 against the
                // server's values.
                shown[i] &= 0xffffff;
            }
            assertArrayEquals(mac.pixels, shown);
            long now = SystemClock.uptimeMillis();
            activity.session.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
            activity.session.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 40, 40, 0));
            // Both the down and the up event must have arrived.
            await(() -> mac.pointer.size() >= 2);
            // The first recorded pointer event is 1, 150, 95, the middle of the 300×190 screen
            // rather than the touch's view coordinates of 40, 40.
            assertArrayEquals(new int[]{1, 150, 95}, mac.pointer.get(0));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
            await(() -> !mac.keys.isEmpty());
            // The server records the key as 'a' with 1.
            assertArrayEquals(new int[]{'a', 1}, mac.keys.get(0));
            controller.destroy();
        }
    }

    @Test
    public void aBareIpv6AddressKeepsItsWholeHostAndTheDefaultPort() throws Exception {
        RemoteDesktopActivity activity = Robolectric.buildActivity(RemoteDesktopActivity.class).setup().get();
        Screens.find(activity.rootLayout, "输入 Mac 地址连接").performClick();
        AlertDialog address = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) address.findViewById(android.R.id.custom)).getChildAt(0)).setText("2001:db8::5");
        address.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("登录 2001:db8::5", shadowOf(login).getTitle().toString());
        ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.custom)).getChildAt(0);
        // The host is kept whole and the default port is appended after one more colon, giving
        // "2001:db8::5:5900".
        assertEquals("2001:db8::5:5900", ((TextView) form.getChildAt(0)).getText().toString());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of 20 ms real sleep plus 20 ms of main-looper time, about 5 seconds.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }
}
