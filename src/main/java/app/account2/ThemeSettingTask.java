/*
 * Writes one settings value through the settings page's API client, chosen by kind. Kind 0 sets
 * the theme style together with a matching accent, kind 1 sets the font family, and kind 2 sets
 * the accent color. Any other kind treats value as a setting name and sets it to true. Exceptions
 * leave call unchanged.
 */
package app.account2;

import kotlin.collections.EmptySet;
import app.config.ApiClient;
import kotlin.Unit;
import app.function.Clock;
import app.timetable.SettingsDefaults;
import app.util.Intrinsics;

import java.util.List;

import org.json.JSONObject;

public final class ThemeSettingTask implements Clock {
    public final int kind;
    public final SettingsPage owner;
    public final String value;

    public ThemeSettingTask(SettingsPage settingsPage, String str, int i) {
        this.kind = i;
        this.owner = settingsPage;
        this.value = str;
    }

    @Override
    public final Object call() {
        try {
            int kind = this.kind;
            Unit unit = Unit.INSTANCE;
            String value = this.value;
            SettingsPage settingsPage = this.owner;
            switch (kind) {
                case 0:
                    {
                        ApiClient apiClient = settingsPage.userCenterHost;
                        Intrinsics.checkNotNullParameter("value", value);
                        JSONObject jSONObject = new JSONObject().put("themeStyle", value);
                        List themeOptions = SettingsDefaults.themeOptions;
                        // The accent follows the style: "fresh" gives "fresh", "deep" gives
                        // "focus", and anything else gives "neutral". For example, "classic"
                        // writes themeStyle "classic" with accentColor "neutral".
                        JSONObject put = jSONObject.put("accentColor",
                                !value.equals("fresh") ? value.equals("deep") ? "focus" : "neutral" : "fresh");
                        Intrinsics.checkNotNullExpressionValue("put(...)", put);
                        apiClient.writeConfig(put, EmptySet.INSTANCE);
                        return unit;
                    }
                case 1:
                    settingsPage.userCenterHost.putSetting("fontFamily", value);
                    return unit;
                case 2:
                    {
                        ApiClient apiClient = settingsPage.userCenterHost;
                        Intrinsics.checkNotNullParameter("value", value);
                        apiClient.putSetting("accentColor", value);
                        return unit;
                    }
                default:
                    // Here value is the setting's key, not its value; for example, a value of "x"
                    // stores x = true.
                    settingsPage.userCenterHost.putSetting(value, Boolean.TRUE);
                    return unit;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
