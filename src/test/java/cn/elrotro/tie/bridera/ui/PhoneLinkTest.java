package cn.elrotro.tie.bridera.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import app.bridera.tasks.CarVideoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.phone.PhoneStandIn;

/** Connecting to the phone over wireless debugging (C2): the ADB handshake with the car's key, the server push, the phone's answers. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLinkTest {
    @Test
    public void theCarsKeyIsAcceptedThenTheServerIsPushedAndThePhoneRead() throws Exception {
        try (PhoneStandIn phone = new PhoneStandIn(0, true, null)) {
            BrideRaActivity car = CarHost.open();
            CarHost.connect(car, "输入手机地址", phone.port());
            CarVideoManager link = car.getServerState();
            assertEquals("已连接", link.statusText);
            assertEquals(1, phone.authorizedKeys.size());
            // The pushed jar arrives byte for byte.
            assertArrayEquals(car.getAssets().open("tie-phone-server.jar").readAllBytes(), phone.phone.files.get("/data/local/tmp/tie-phone-server.jar"));
            // `wm size` / `wm density` and the app list come back from the phone's shell.
            assertEquals(1080, link.phoneScreen.width);
            assertEquals(2400, link.phoneScreen.height);
            assertEquals(440, link.phoneScreen.dpi);
            assertEquals(5, link.installedApps.size());
        }
    }

    @Test
    public void aPhoneThatRefusesTheKeyLeavesTheConnectScreenWithTheReason() throws Exception {
        try (PhoneStandIn phone = new PhoneStandIn(0, false, null)) {
            BrideRaActivity car = CarHost.open();
            CarHost.connect(car, "输入手机地址", phone.port());
            assertFalse(car.getServerState().isConnected());
            assertEquals("手机未授权此设备，请在手机上确认 USB 调试授权", car.status.getText().toString());
            assertNotNull(CarHost.find(car.rootLayout, "输入手机地址"));
        }
    }
}
