package app.remote.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import app.discovery.RemoteDesktopView;
import app.discovery.TileBitmap;
import app.function.Clock;
import app.remote.standin.MacScreenServer;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Remote desktop (R1) against the Mac stand-in: sign-in, decoding into the view, input, refusal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteScreenClientTest {
    /**
     * Port 0 lets the server take a free port, which port() reports; the user is "tie", the
     * password "secret" and the frame 300×190.
     */
    private final MacScreenServer mac = new MacScreenServer(0, "tie", "secret", 300, 190);

    /**
     * Declared to throw because the field initializer above can throw.
     */
    public RemoteScreenClientTest() throws Exception {
    }

    @After
    public void stop() throws Exception {
        // Runs after each test so the port is released.
        mac.close();
    }

    @Test
    public void signsInDecodesEachEncodingIntoTheViewAndSendsKeys() throws Exception {
        // Each pass leaves the server a single encoding, so the client must decode every one of
        // these.
        for (int encoding : new int[]{16, 6, 5, 0}) {
            mac.encodings.clear();
            mac.encodings.add(encoding);
            RemoteScreenClient client = new RemoteScreenClient();
            client.connect("127.0.0.1", mac.port(), "tie", "secret".toCharArray());
            // Released from the loop's callback, so tryAcquire returns only once the client has
            // handled something from the server.
            Semaphore frames = new Semaphore(0);
            new Thread(() -> {
                try {
                    client.runMessageLoop(new Clock() {
                        @Override
                        public Object invoke() {
                            frames.release();
                            return null;
                        }
                    });
                } catch (Exception closed) {
                    // the test closed the client
                }
            }).start();
            assertTrue(frames.tryAcquire(10, TimeUnit.SECONDS));
            // The key callback sends a ToggleMessage for the keysym and its down flag through the
            // client; pointer input is ignored.
            RemoteDesktopView view = new RemoteDesktopView(RuntimeEnvironment.getApplication(), (x, y, buttons) -> null,
                    (keysym, down) -> new ToggleMessage((Integer) keysym, 1, (Boolean) down).invoke(client));
            view.applyUpdate(client);
            int[] shown = new int[300 * 190];
            for (Object cell : view.tiles.values()) {
                TileBitmap tile = (TileBitmap) cell;
                Bitmap bitmap = tile.bitmap;
                // Writes each tile at its place in a 300-wide array: a tile at x 64, y 32 starts
                // at 32 × 300 + 64 = 9664, with a stride of 300.
                bitmap.getPixels(shown, tile.y * 300 + tile.x, 300, 0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
            for (int i = 0; i < shown.length; i++) {
                // Clears the alpha byte so only the RGB values are compared with the server's
                // pixels.
                shown[i] &= 0xffffff;
            }
            assertArrayEquals("encoding " + encoding, mac.pixels, shown);
            view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
            // Waits up to 100 × 20 ms, or two seconds, for the server to record a key.
            for (int i = 0; i < 100 && mac.keys.isEmpty(); i++) {
                Thread.sleep(20);
            }
            assertEquals('a', mac.keys.remove(0)[0]);
            // Closing makes the loop thread's call throw, which that thread swallows.
            client.close();
        }
    }

    @Test
    public void wrongPasswordIsRefused() {
        ImageDataException refused = assertThrows(ImageDataException.class,
                () -> new RemoteScreenClient().connect("127.0.0.1", mac.port(), "tie", "wrong".toCharArray()));
        // The refusal has to surface as ImageDataException with the authentication failure
        // message.
        assertTrue(refused.getMessage().contains("认证失败"));
    }
}
