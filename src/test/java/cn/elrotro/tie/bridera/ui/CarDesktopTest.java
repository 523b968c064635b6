package cn.elrotro.tie.bridera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.bridera.tasks.CarVideoManager;
import app.core.Pair2;
import app.layout.Pane;
import app.layout.QualityPreset;
import app.layout.Workspace;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.phone.PhoneStandIn;

/** The multi-window desktop (C3): launcher, windows of phone apps, the dock, quality and the saved workspace. */
@RunWith(RobolectricTestRunner.class)
public class CarDesktopTest {
    BrideRaActivity car;

    @Test
    public void phoneAppsOpenInWindowsThatMoveResizeMinimizeRestoreCloseAndAreKept() throws Exception {
        try (PhoneStandIn phone = new PhoneStandIn(0, true, null)) {
            phone.phone.memTotalKb = 3 * 1024 * 1024;
            car = CarHost.open();
            CarHost.connect(car, "输入手机地址", phone.port());
            CarVideoManager link = car.getServerState();
            // A phone with 3 GB gets the light stream; the launcher shows its apps with their icons.
            assertEquals(QualityPreset.SMOOTH, link.qualityPreset);
            CarHost.waitFor(() -> phone.phone.apps.keySet().stream().allMatch(app -> icon(app) != null));
            for (String app : phone.phone.apps.keySet()) {
                assertEquals(View.VISIBLE, icon(app).getVisibility());
            }

            // Tapping an app opens its window; once the host gives it a surface, the phone starts it on the window's display.
            open("com.autonavi.minimap");
            CarHost.waitFor(() -> "com.autonavi.minimap".equals(phone.phone.topPackage(2)));
            assertEquals("com.autonavi.minimap", phone.phone.topPackage(2));
            // Dragged by its title the window moves; by its grip it resizes (the stage is 1000 × 1000 units).
            View map = pane("高德地图");
            drag(map.findViewWithTag("pane-title"), 50, 0);
            assertEquals(50 * 1000 / car.stage.getWidth(), ((Pane) link.workspace.panes.get(0)).rect.left);
            Pair2 tall = (Pair2) link.videoSizes.get(0);
            drag(CarHost.described(map, "调整窗口大小"), 0, -100);
            assertEquals(1000 - 100 * 1000 / car.stage.getHeight(), ((Pane) link.workspace.panes.get(0)).rect.bottom);
            // The phone's window display follows: its picture comes back shorter.
            CarHost.waitFor(() -> !tall.equals(link.videoSizes.get(0)));
            assertTrue((Integer) ((Pair2) link.videoSizes.get(0)).second < (Integer) tall.second);
            open("com.tencent.mm");
            CarHost.waitFor(() -> "com.tencent.mm".equals(phone.phone.topPackage(3)));
            assertEquals("com.tencent.mm", phone.phone.topPackage(3));
            // A pane left without an app (its app is not on the phone) ahead of the two apps: the 1:1 split shows both apps, none minimized.
            ArrayList<Pane> panes = new ArrayList<>(link.workspace.panes);
            panes.add(0, new Pane(link.workspace.firstFreeSlot(), null, null, 12));
            link.workspace = Workspace.create(panes, link.workspace.focused, null, link.workspace.minimized);
            car.rootLayout.findViewWithTag("car-settings").performClick();
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
            assertEquals(2, link.workspace.panes.size());
            assertTrue(link.workspace.minimized.isEmpty());

            // Touches and back go to the window's app.
            TextureView video = pane("微信").findViewWithTag("pane-video");
            float x = video.getWidth() / 2f, y = video.getHeight() / 2f;
            video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            CarHost.waitFor(() -> phone.phone.lastTouch != null && phone.phone.lastTouch.contains("action 1"));
            Pair2 size = (Pair2) link.videoSizes.get(link.workspace.focused);
            String[] point = phone.phone.lastTouch.replace("display 3 action 1 at ", "").split(",");
            assertEquals((Integer) size.first / 2, Integer.parseInt(point[0]), 1);
            assertEquals((Integer) size.second / 2, Integer.parseInt(point[1]), 1);
            CarHost.tap(pane("微信"), "返回");
            CarHost.waitFor(() -> phone.phone.topPackage(3) == null);
            assertNull(phone.phone.topPackage(3));

            // Minimized, the window leaves the stage and stays in the dock, which brings it back.
            CarHost.tap(pane("微信"), "最小化");
            assertNull(pane("微信"));
            car.rootLayout.findViewWithTag("dock-app:com.tencent.mm").performClick();
            assertNotNull(pane("微信"));
            // Closed, the map's window and its display go.
            CarHost.tap(pane("高德地图"), "关闭窗口");
            assertNull(pane("高德地图"));
            CarHost.waitFor(() -> phone.phone.topPackage(2) == null);
            assertNull(phone.phone.topPackage(2));

            // A quality chosen in the settings holds from the next connection, which brings the workspace back.
            car.rootLayout.findViewWithTag("car-settings").performClick();
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
            car.finish();
            CarHost.service.destroy();
            car = CarHost.open();
            CarHost.connect(car, "输入手机地址", phone.port());
            assertEquals(QualityPreset.CLEAR, car.getServerState().qualityPreset);
            assertNotNull(pane("微信"));
            assertNull(pane("高德地图"));
        }
    }

    static void drag(View view, float dx, float dy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dx, dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dx, dy, 0));
    }

    ImageView icon(String app) {
        return car.rootLayout.findViewWithTag("phone-icon:" + app);
    }

    void open(String app) {
        car.rootLayout.findViewWithTag("phone-app:" + app).performClick();
        CarVideoManager link = car.getServerState();
        TextureView video = car.rootLayout.findViewWithTag("car-pane:" + link.workspace.focused).findViewWithTag("pane-video");
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 800, 600);
    }

    View pane(String title) {
        ArrayList<View> panes = new ArrayList<>();
        CarHost.collect(car.rootLayout, android.widget.FrameLayout.class, panes);
        for (View pane : panes) {
            if (String.valueOf(pane.getTag()).startsWith("car-pane:") && ((TextView) pane.findViewWithTag("pane-title")).getText().equals(title)) return pane;
        }
        return null;
    }
}
