/*
 * Writes the home page's start and end hour to the settings page's API client as one JSON object.
 * It is a Clock so the page can run it through runInBackground, as PlannerPairHandler kind 0 does.
 */
package app.account2;

import kotlin.collections.EmptySet;
import app.config.ApiClient;
import kotlin.Unit;
import app.function.Clock;
import app.util.Intrinsics;

import org.json.JSONObject;

public final class HomeHoursTask implements Clock {
    public final SettingsPage owner;
    public final int startHour;
    public final int endHour;

    public HomeHoursTask(SettingsPage settingsPage, int i, int i2) {
        this.owner = settingsPage;
        this.startHour = i;
        this.endHour = i2;
    }

    @Override
    public final Object call() {
        try {
            ApiClient apiClient = this.owner.userCenterHost;
            // For example, startHour 7 and endHour 22 give {"homeStartHour":7,"homeEndHour":22}.
            // The hours are not range-checked here.
            JSONObject styles = new JSONObject().put("homeStartHour", this.startHour).put("homeEndHour", this.endHour);
            Intrinsics.checkNotNullExpressionValue("put(...)", styles);
            apiClient.writeConfig(styles, EmptySet.INSTANCE);
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Any failure, including a JSONException from put, reaches the caller unwrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
