package app.account2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;

import app.glance.support.WidgetUtils;
import app.theme.ThemeTokens;
import app.timetable.EntryRoute;
import cn.elrotro.tie.BackendTest;
import cn.elrotro.tie.Screens;
import cn.elrotro.tie.presentation.settings.LaboratoryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A style pressed on the settings page is stored (tie.setting.v1) and the Laboratory screen opened next is drawn in it; its legal document
 * closes back to settings; changes leave the page open and reach home under it, as a member's studio preset does.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends BackendTest {

    @Test
    public void styleChangedOnSettingsIsReadByTheNextScreen() throws Exception {
        Screens screens = new Screens();
        screens.activity.openRoute(new EntryRoute("Settings"));
        screens.idle();
        screens.press("用户协议");
        screens.activity.onBackPressed();
        screens.idle();
        screens.press("深邃");
        // A change leaves the page open; home under it takes the layout: no weekend columns.
        assertTrue(screens.activity.settingsPage.isAttached());
        screens.find("显示周末").performClick();
        screens.idle();
        assertEquals(5, screens.activity.home.dayRow.getChildCount());

        LaboratoryActivity lab = Robolectric.buildActivity(LaboratoryActivity.class).setup().get();
        int shown = ((ColorDrawable) ((ViewGroup) lab.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor();
        assertEquals(new ThemeTokens(lab, new JSONObject().put("themeStyle", "deep")).parchment, shown);
        assertNotEquals(new ThemeTokens(lab, new JSONObject().put("themeStyle", "white")).parchment, shown);
    }

    @Test
    public void presetPickedInTheStudioReachesHomeAndBackLeadsHomeAfterTheUserCenter() throws Exception {
        Screens screens = new Screens();
        screens.register("painter");
        backend.setPaid("painter", 30);
        screens.activity.account.messageQueue.refreshProfile(screens.activity.account.prefs.getToken());
        screens.press("菜单");
        screens.press("个人中心");
        screens.activity.onBackPressed();
        screens.press("菜单");
        screens.press("设置");
        screens.press("主页个性化工作室");
        screens.press("暮色");
        assertTrue(screens.activity.homeEditor.pageView.isShown());
        assertArrayEquals(new int[]{WidgetUtils.parseHexColor("#2B2D42"), WidgetUtils.parseHexColor("#4A4E69")},
                ((GradientDrawable) screens.activity.home.getBackground()).getColors());
        assertEquals(WidgetUtils.parseHexColor("#F2E9E4"), screens.activity.home.titleView.getCurrentTextColor());

        // Back from the studio, then from settings: home, not the user center visited before.
        screens.activity.onBackPressed();
        screens.activity.onBackPressed();
        screens.idle();
        assertTrue(screens.activity.home.isShown());
        assertNull(screens.activity.accountPage);
    }
}
