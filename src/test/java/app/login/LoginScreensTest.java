/*
 * Runs the account flows through the Screens harness and checks the results in the stored token,
 * profile and sync metadata. One test is a single ordered story: a local item saved while signed
 * out, registration with the merge dialog accepted, sign-out, a refused password, then sign-in
 * again. It has to stay in that order because each step starts from the state the previous one
 * left. The WeChat test stands in for the phone by calling the backend's scan with the login id
 * the QR panel wrote to its preferences.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import app.picker2.ActionInboxSync;
import app.timetable.EntryRoute;
import cn.elrotro.tie.BackendTest;
import cn.elrotro.tie.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The sign-in screens as a user runs them from the launcher: register with an item already on this
 * device (the merge dialog keeps it for the account), sign out in the user center, a wrong password
 * refused, sign in again (the workspace is the account's now: no dialog); WeChat QR sign-in and binding.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends BackendTest {

    @Test
    public void registersMergesLocalItemsSignsOutRefusesAWrongPasswordAndSignsIn() throws Exception {
        Screens screens = new Screens();
        ActionInboxSync services = screens.activity.account;
        // Saved before any account exists, so this becomes the single local item the merge dialog
        // counts.
        services.todoStore.save(new JSONObject().put("type", "todo").put("date", "2026-12-16").put("title", "带伞")
                .put("start_time", "09:00").put("end_time", "10:00"));
        screens.activity.openRoute(new EntryRoute("Login"));
        screens.idle();
        screens.press("创建账号");
        // fill takes label and value pairs in turn.
        screens.fill("账号", "grace", "密码", "secret1", "确认密码", "secret1");
        screens.press("创建并登录");
        assertTrue(services.prefs.getToken().length() > 0);
        AlertDialog merge = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本机有 1 条事项", shadowOf(merge).getTitle().toString());
        merge.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screens.idle();
        // Accepting the merge stamps the synced data with the account's user id; the metadata is a
        // string, so it is parsed and compared with zero delta.
        assertEquals(services.prefs.getProfile().getLong("id"), Double.parseDouble(services.repository.getSyncMeta("sync_owner_user_id")), 0);

        screens.activity.openRoute(new EntryRoute("UserCenter"));
        screens.idle();
        screens.press("退出登录");
        // Sign-out needs its confirmation dialog accepted, after which the token is the empty
        // string.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screens.idle();
        assertEquals("", services.prefs.getToken());

        screens.activity.openRoute(new EntryRoute("Login"));
        screens.idle();
        screens.fill("账号", "grace", "密码", "wrong-one");
        screens.press("立即登录");
        assertEquals("", services.prefs.getToken());
        // Only the password is refilled; the account field keeps "grace".
        screens.fill("密码", "secret1");
        screens.press("立即登录");
        assertEquals("grace", services.prefs.snapshot().getString("username"));
        // The login screen must be gone after a successful sign-in.
        assertNull(screens.find("立即登录"));
        // The earlier merge dialog is still the latest one and must be closed, so this sign-in
        // showed no merge dialog.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void signsInByWeChatQrAndBindsWeChatToAnotherAccount() throws Exception {
        Screens screens = new Screens();
        screens.activity.openRoute(new EntryRoute("Login"));
        screens.idle();
        screens.press("微信免注册登录");
        // The login id comes from the QR login preferences the panel wrote, and scanning marks it
        // as confirmed by that WeChat identity.
        backend.scan(RuntimeEnvironment.getApplication().getSharedPreferences("tie_wechat_login", 0).getString("login_id", null), "wx-open-1");
        screens.idle();
        screens.idle();
        assertTrue(screens.activity.account.prefs.getToken().length() > 0);

        // A fresh account is registered, so the second identity binds to a different user than the
        // first QR sign-in.
        screens.register("quinn");
        screens.activity.openRoute(new EntryRoute("UserCenter"));
        screens.idle();
        screens.press("绑定微信");
        // Binding uses the login id in the user center's own QR panel preferences, not the sign-in
        // one.
        backend.scan(screens.activity.accountController.userCenter.qrPanel.prefs.getString("login_id", null), "wx-open-2");
        screens.idle();
        screens.idle();
        assertNotNull(screens.find("已绑定"));
    }
}
