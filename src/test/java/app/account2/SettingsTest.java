package app.account2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import app.theme.ThemeTokens;
import app.timetable.EntryRoute;
import cn.elrotro.tie.MainActivity;
import cn.elrotro.tie.MainApplication;
import cn.elrotro.tie.presentation.settings.LaboratoryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A style chosen on the settings page is stored (tie.setting.v1) and the Laboratory screen opened next is drawn in it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void styleChangedOnSettingsIsReadByTheNextScreen() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.account = app.getServices();
        main.openRoute(new EntryRoute("Settings"));
        new ThemeSettingTask(main.settingsPage, "deep", 0).call();

        LaboratoryActivity lab = Robolectric.buildActivity(LaboratoryActivity.class).setup().get();
        int shown = ((ColorDrawable) ((ViewGroup) lab.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor();
        assertEquals(new ThemeTokens(lab, new JSONObject().put("themeStyle", "deep")).parchment, shown);
        assertNotEquals(new ThemeTokens(lab, new JSONObject().put("themeStyle", "white")).parchment, shown);
    }
}
