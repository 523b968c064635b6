package app.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import app.theme.ThemeTokens;
import app.timetable.EntryRoute;
import cn.elrotro.tie.Screens;
import cn.elrotro.tie.presentation.settings.LaboratoryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A style pressed on the settings page is stored (tie.setting.v1) and the Laboratory screen opened next is drawn in it; its legal document closes back to settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void styleChangedOnSettingsIsReadByTheNextScreen() throws Exception {
        Screens screens = new Screens();
        screens.activity.openRoute(new EntryRoute("Settings"));
        screens.idle();
        screens.press("用户协议");
        screens.activity.onBackPressed();
        screens.idle();
        screens.press("深邃");

        LaboratoryActivity lab = Robolectric.buildActivity(LaboratoryActivity.class).setup().get();
        int shown = ((ColorDrawable) ((ViewGroup) lab.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor();
        assertEquals(new ThemeTokens(lab, new JSONObject().put("themeStyle", "deep")).parchment, shown);
        assertNotEquals(new ThemeTokens(lab, new JSONObject().put("themeStyle", "white")).parchment, shown);
    }
}
