/*
 * Settings-page commands selected by kind, each run through call and returning Unit. Most act
 * directly: going back, VIP gating, routing to login or the VIP page, or opening notification
 * settings. Case 3 schedules case 4's clearing work through the page's background runner. Cases 7
 * to 9 post PlannerTask rebuilds to the UI thread. Any exception, checked or not, leaves call
 * unchanged.
 */
package app.account2;

import android.content.Context;
import app.config.ApiClient;
import kotlin.Unit;
import app.function.Clock;
import app.picker2.NotificationPermissionHelper;
import kotlin.collections.SetsKt;
import app.timetable.EntryRoute;
import app.timetable.SettingsDefaults;
import app.util.Intrinsics;
import cn.elrotro.tie.MainActivity;

import java.util.List;

import org.json.JSONObject;

public final class PlannerCommand implements Clock {
    public final int kind;
    public final SettingsPage owner;

    public PlannerCommand(SettingsPage settingsPage, int i) {
        this.kind = i;
        this.owner = settingsPage;
    }

    @Override
    public final Object call() {
        try {
            int kind = this.kind;
            Unit unit = Unit.INSTANCE;
            SettingsPage settingsPage = this.owner;
            switch (kind) {
                case 0:
                    // Kinds 0 and 5 do the same thing.
                    settingsPage.onBack();
                    return unit;
                case 1:
                    // A non-VIP user gets the VIP dialog; otherwise the activity runs action 6.
                    if (!settingsPage.isVip()) {
                        settingsPage.showVipDialog();
                    } else {
                        MainActivity.runAction((MainActivity) settingsPage.host.activity, null, 6);
                    }
                    return unit;
                case 2:
                    {
                        List themeOptions = SettingsDefaults.themeOptions;
                        String token = settingsPage.profileStore.getToken();
                        EntryRoute entryRoute;
                        // A null or empty token routes to "Login" with a redirect object naming
                        // "VipPage"; any other token routes straight to "VipPage".
                        if (token == null || token.length() == 0) {
                            JSONObject jSONObject = new JSONObject().put("redirect", new JSONObject().put("screen", "VipPage"));
                            Intrinsics.checkNotNullExpressionValue("put(...)", jSONObject);
                            entryRoute = new EntryRoute(jSONObject, "Login");
                        } else {
                            entryRoute = new EntryRoute("VipPage");
                        }
                        String name = entryRoute.name;
                        settingsPage.sendToWeb(entryRoute.params, name);
                        return unit;
                    }
                case 3:
                    // Case 3 only schedules case 4 on the page's background runner.
                    settingsPage.runInBackground(new PlannerCommand(settingsPage, 4));
                    return unit;
                case 4:
                    {
                        Context activity = (MainActivity) settingsPage.host.activity;
                        Intrinsics.checkNotNullParameter("context", activity);
                        // Removes every entry in the "tie-extension-shortcuts" preferences; apply
                        // commits asynchronously.
                        activity.getSharedPreferences("tie-extension-shortcuts", 0).edit().clear().apply();
                        ApiClient apiClient = settingsPage.userCenterHost;
                        // Writes the client's current config back, passing a set that names
                        // homeBackgroundImageUri.
                        apiClient.writeConfig((JSONObject) apiClient.config, SetsKt.setOf("homeBackgroundImageUri"));
                        return unit;
                    }
                case 5:
                    settingsPage.onBack();
                    return unit;
                case 6:
                    ((NotificationPermissionHelper) settingsPage.host.permissionHelper).openSettings();
                    return unit;
                case 7:
                    ((MainActivity) settingsPage.host.activity).runOnUiThread(new PlannerTask(settingsPage, 0));
                    return unit;
                case 8:
                    ((MainActivity) settingsPage.host.activity).runOnUiThread(new PlannerTask(settingsPage, 3));
                    return unit;
                case 9:
                    ((MainActivity) settingsPage.host.activity).runOnUiThread(new PlannerTask(settingsPage, 2));
                    return unit;
                default:
                    // Any kind not listed, including 10 and above, runs activity action 5.
                    MainActivity.runAction((MainActivity) settingsPage.host.activity, null, 5);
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
