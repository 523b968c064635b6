package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.account.ConsentStore;
import app.sync.NativeSettingsStore;
import app.timetable.EntryRoute;
import cn.elrotro.tie.MainActivity;
import standin.backend.BackendStandIn;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The sign-in screens as a user runs them from the launcher: register with an item already on this
 * device (the merge dialog keeps it for the account), sign out in the user center, a wrong password
 * refused, sign in again (the workspace is the account's now: no dialog).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    private static BackendStandIn backend;
    private MainActivity activity;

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

    private void idle() throws Exception {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(100);
        }
    }

    /** The topmost shown view with this text or description. */
    private static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())
                || view.getContentDescription() != null && label.contentEquals(view.getContentDescription())) return view;
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    private void press(String label) throws Exception {
        View view = find(activity.rootLayout, label);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private void fill(String... labelsAndTexts) {
        for (int i = 0; i < labelsAndTexts.length; i += 2) ((EditText) find(activity.rootLayout, labelsAndTexts[i])).setText(labelsAndTexts[i + 1]);
    }

    private String token() {
        return activity.account.prefs.getToken();
    }

    @Test
    public void registersMergesLocalItemsSignsOutRefusesAWrongPasswordAndSignsIn() throws Exception {
        new ConsentStore(new NativeSettingsStore(RuntimeEnvironment.getApplication())).save();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.account.todoStore.save(new JSONObject().put("type", "todo").put("date", "2026-12-16").put("title", "带伞")
                .put("start_time", "09:00").put("end_time", "10:00"));
        activity.openRoute(new EntryRoute("Login"));
        idle();
        press("创建账号");
        fill("账号", "grace", "密码", "secret1", "确认密码", "secret1");
        press("创建并登录");
        assertTrue(token().length() > 0);
        AlertDialog merge = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本机有 1 条事项", shadowOf(merge).getTitle().toString());
        merge.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(activity.account.prefs.getProfile().getLong("id"), Double.parseDouble(activity.account.repository.getSyncMeta("sync_owner_user_id")), 0);

        activity.openRoute(new EntryRoute("UserCenter"));
        idle();
        press("退出登录");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", token());

        activity.openRoute(new EntryRoute("Login"));
        idle();
        fill("账号", "grace", "密码", "wrong-one");
        press("立即登录");
        assertEquals("", token());
        fill("密码", "secret1");
        press("立即登录");
        assertEquals("grace", activity.account.prefs.snapshot().getString("username"));
        assertEquals(null, find(activity.rootLayout, "立即登录"));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
