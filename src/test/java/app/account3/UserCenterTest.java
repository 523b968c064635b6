/*
 * Walks the user center's edit sheets the way a user would, through the edit helper that fills
 * labelled fields and presses a button. Each step is checked against the stored profile or the
 * server. Deletion must end the old token server-side and sign the phone out. A second test shows
 * that a token the server already refuses is cleared when the user center opens.
 */
package app.account3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.widget.EditText;

import app.api.ApiClient;
import app.api.HttpException;
import app.picker2.ActionInboxSync;
import app.timetable.EntryRoute;
import cn.elrotro.tie.BackendTest;
import cn.elrotro.tie.Screens;
import main.AccountCall;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The user center's edit sheets as a user fills them: profile, password, email, account deletion. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends BackendTest {

    /** Opens a row's sheet, fills its fields (label, text ...) and presses its button. */
    private static void edit(Screens screens, String row, String button, String... labelsAndTexts) throws Exception {
        screens.press(row);
        AccountEditView sheet = screens.activity.accountController.userCenter.editPanel;
        // Arguments come in label, text pairs; an odd count reads past the end and throws.
        for (int i = 0; i < labelsAndTexts.length; i += 2) ((EditText) Screens.find(sheet, labelsAndTexts[i])).setText(labelsAndTexts[i + 1]);
        // The deletion button, whose label starts with 申请, needs the acknowledgement ticked first,
        // so it is pressed before the button.
        if (button.startsWith("申请")) screens.press(Screens.find(sheet, "我已了解上述后果，并已自行备份需要保留的内容"));
        screens.press(Screens.find(sheet, button));
        screens.idle();
    }

    @Test
    public void editsTheProfilePasswordAndEmailAndDeletesTheAccount() throws Exception {
        Screens screens = new Screens();
        screens.register("rose");
        ActionInboxSync services = screens.activity.account;
        screens.activity.openRoute(new EntryRoute("UserCenter"));
        screens.idle();
        edit(screens, "编辑资料", "保存", "昵称", "玫瑰", "座右铭", "慢慢来");
        assertNotNull(screens.find("玫瑰"));
        // The motto is read from the saved profile, not the screen, to show the save reached
        // storage.
        assertEquals("慢慢来", services.prefs.snapshot().getString("motto"));

        edit(screens, "修改密码", "保存", "旧密码（如已设置）", "secret1", "新密码", "secret2", "确认新密码", "secret2");
        edit(screens, "绑定邮箱", "保存", "邮箱地址", "rose@example.com");
        assertEquals("rose@example.com", services.prefs.snapshot().getString("email"));
        JSONObject login = new JSONObject().put("username", "rose").put("password", "secret2");
        // Signing in with secret2 on the server proves the password change took effect.
        assertEquals("rose", ApiClient.unwrap(services.messageQueue.api.post(login, "login", null)).getString("username"));

        // Kept so the same token can be tried after deletion.
        String token = services.prefs.getToken();
        edit(screens, "账号注销", "申请永久注销账号", "当前用户名或手机号", "rose", "输入“永久注销”", "永久注销");
        // Deletion asks again in an alert dialog; without this press nothing is submitted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the warning: submit
        screens.idle();
        assertNull(screens.activity.accountController.userCenter);
        try {
            ApiClient.request(services.messageQueue.api, "/api/v2/auth/profile", "GET", null, token);
            fail("a deleted account's session still works");
        } catch (HttpException expected) {
            // The server answers the old token with 401.
            assertEquals(401, expected.statusCode);
        }
        // The deleted account is signed out here too, and signing in again within the grace period restores it.
        assertEquals("", services.prefs.getToken());
        screens.press("菜单");
        assertNotNull(screens.find("未登录"));
        // Signs in with an empty token, as a signed-out user; the nickname set earlier coming back
        // shows the account was restored, not recreated.
        services.messageQueue.login("", new AccountCall(services.messageQueue, "rose", "secret2", 0));
        assertEquals("玫瑰", ApiClient.unwrap(ApiClient.request(services.messageQueue.api, "/api/v2/auth/profile", "GET", null, services.prefs.getToken())).getString("nickname"));
    }

    @Test
    public void aSessionTheServerRefusesIsSignedOut() throws Exception {
        Screens screens = new Screens();
        screens.register("iris");
        ActionInboxSync services = screens.activity.account;
        String token = services.prefs.getToken();
        // Deleted from another device: the server ends the account's tokens; this phone still holds one.
        services.messageQueue.api.post(new JSONObject().put("account", "iris").put("confirmation", "永久注销"), "/api/v2/auth/deletion", token);
        // The deletion call alone does not touch the local token.
        assertEquals(token, services.prefs.getToken());
        screens.activity.openRoute(new EntryRoute("UserCenter"));
        screens.idle();
        // Opening the user center makes a call the server refuses, and that refusal is what clears
        // the token.
        assertEquals("", services.prefs.getToken());
    }
}
