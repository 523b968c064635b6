/*
 * Drives community pages through Screens, the shared harness that registers users, opens routes by
 * name, presses labelled buttons and idles the app. The invite test needs two accounts on one
 * activity: the first user's shown code is then entered by the second. Outcomes are read from the
 * latest alert dialog, which `dismissMessage` also closes so that the next dialog is the one read.
 * The memory atlas test plays the page side itself by calling the registered JavaScript bridge
 * directly.
 */
package app.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import app.timetable.EntryRoute;
import app.webview.JsBridge;
import cn.elrotro.tie.BackendTest;
import cn.elrotro.tie.Screens;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The invite center, feedback and customer-service pages and the memory atlas, opened by their routes and used as a user does. */
@RunWith(RobolectricTestRunner.class)
public class CommunityScreensTest extends BackendTest {

    /** The message the page shows now; its button closes it. */
    private static String dismissMessage(Screens screens) throws Exception {
        // Reads the most recently created dialog, so it must be called right after the action that
        // shows the message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Builds "title: message", which is the form the assertions compare, for example "绑定失败:
        // 邀请码无效".
        String text = shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles after closing so the page has handled the dismissal before the test acts again.
        screens.idle();
        return text;
    }

    @Test
    public void bindsAFriendsInviteCodeAndRefusesABadOne() throws Exception {
        Screens screens = new Screens();
        screens.register("lena");
        screens.activity.openRoute(new EntryRoute("InviteCenter"));
        screens.idle();
        // The code is read from the invite session's bound invite, and the screen must be showing
        // that same text.
        String code = screens.activity.inviteSession.boundInvite.getString("invite_code");
        assertNotNull(screens.find(code));

        // Registering a second user switches the session, so the first user's code is now a
        // friend's code.
        screens.register("mike");
        screens.activity.openRoute(new EntryRoute("InviteCenter"));
        screens.idle();
        EditText input = screens.activity.inviteSession.view.getCodeInput();
        // An unknown code has to be refused with the invalid-code message before the real code is
        // tried.
        input.setText("NOPE42");
        screens.press("绑定");
        assertEquals("绑定失败: 邀请码无效", dismissMessage(screens));
        input.setText(code);
        screens.press("绑定");
        assertTrue(dismissMessage(screens).startsWith("绑定成功"));
    }

    @Test
    public void createsFeedbackSupportsItAndOpensCustomerService() throws Exception {
        Screens screens = new Screens();
        screens.register("nina");
        screens.activity.openRoute(new EntryRoute("FeedbackCreate"));
        screens.idle();
        // Picks the category first; the two fields are then filled by their screen order, title
        // first, then description.
        screens.press("功能建议");
        List<EditText> fields = screens.fields();
        fields.get(0).setText("桌面组件显示打卡");
        fields.get(1).setText("希望桌面组件能显示正在进行的打卡");
        screens.press("提交审核");
        assertTrue(dismissMessage(screens).startsWith("反馈已收到"));

        screens.activity.openRoute(new EntryRoute("FeedbackWall"));
        screens.idle();
        // The support button's label carries the count, so one press has to turn "0 支持" into "1
        // 支持".
        screens.press("0 支持");
        assertNotNull(screens.find("1 支持"));

        screens.press("联系客服");
        // Customer service opens a panel that is checked by being attached to the window.
        assertTrue(screens.activity.feedbackController.pendingPanel.isAttachedToWindow());

        // System back closes the panel; the wall opened again then closes by its back arrow.
        screens.activity.onBackPressed();
        screens.idle();
        screens.activity.openRoute(new EntryRoute("FeedbackWall"));
        screens.idle();
        // dismissTop returns true only when something was on top to close, here the reopened wall.
        assertTrue(screens.activity.feedbackController.dismissTop());
    }

    @Test
    public void memoryAtlasTalksToItsPageAndSharesThePoster() throws Exception {
        Screens screens = new Screens();
        // No sign-in happens before this route is opened.
        screens.activity.openRoute(new EntryRoute("MemoryAtlas"));
        screens.idle();
        WebView page = screens.activity.memoryAtlas.getWeb();
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("memory-atlas-mobile-demo.html"));
        // The bridge is fetched under the name the page uses, so posting to it acts as the page
        // does.
        JsBridge bridge = (JsBridge) shadowOf(page).getJavascriptInterface("TieAtlasBridge");
        bridge.postMessage("{\"type\":\"ready\"}");
        screens.idle();
        // After "ready" the app must push data by evaluating a TieMemoryAtlas.receive call; the
        // page's error message is passed as the assertion message to show why it failed.
        assertTrue(screens.activity.memoryAtlas.errorMessage, String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("TieMemoryAtlas.receive("));

        bridge.postMessage("{\"type\":\"sharePoster\",\"dataUrl\":\"data:image/png;base64,iVBORw0KGgo=\"}");
        screens.idle();
        // The started intent wraps the actual send intent in EXTRA_INTENT, so that is unwrapped
        // before it is checked.
        Intent send = shadowOf(screens.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared image has to come from the app's image picker provider authority.
        assertEquals("cn.elrotro.tie.imagepickerprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        bridge.postMessage("{\"type\":\"close\"}");
        screens.idle();
        // A close message from the page must clear the activity's memoryAtlas reference.
        assertNull(screens.activity.memoryAtlas);
    }
}
