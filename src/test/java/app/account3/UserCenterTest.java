package app.account3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import app.picker2.ActionInboxSync;
import app.timetable.EntryRoute;
import cn.elrotro.tie.Screens;
import main.AccountCall;
import standin.backend.BackendStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user center's edit sheets as a user fills them: profile, password, email. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(0);
        System.setProperty("tie.api.base", backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("tie.api.base");
        backend.close();
    }

    /** Opens a row's sheet, fills its fields (label, text ...) and saves. */
    private static void edit(Screens screens, String row, String... labelsAndTexts) throws Exception {
        screens.press(row);
        AccountEditView sheet = screens.activity.accountController.userCenter.editPanel;
        for (int i = 0; i < labelsAndTexts.length; i += 2) ((EditText) Screens.find(sheet, labelsAndTexts[i])).setText(labelsAndTexts[i + 1]);
        screens.press(Screens.find(sheet, "保存"));
        screens.idle();
    }

    @Test
    public void editsTheProfilePasswordAndEmail() throws Exception {
        Screens screens = new Screens();
        screens.register("rose");
        ActionInboxSync services = screens.activity.account;
        screens.activity.openRoute(new EntryRoute("UserCenter"));
        screens.idle();
        edit(screens, "编辑资料", "昵称", "玫瑰", "座右铭", "慢慢来");
        assertNotNull(screens.find("玫瑰"));
        assertEquals("慢慢来", services.prefs.snapshot().getString("motto"));

        edit(screens, "修改密码", "旧密码（如已设置）", "secret1", "新密码", "secret2", "确认新密码", "secret2");
        edit(screens, "绑定邮箱", "邮箱地址", "rose@example.com");
        assertEquals("rose@example.com", services.prefs.snapshot().getString("email"));
        services.messageQueue.login(services.prefs.getToken(), new AccountCall(services.messageQueue, "rose", "secret2", 1));
        assertEquals("rose", services.prefs.snapshot().getString("username"));
    }
}
