package app.store;

import app.account.ItemJsonMapper;
import app.codec.CheckinCodec;
import app.picker2.WidgetUpdater;
import app.sync.NativeSettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home-screen widgets' config: kept as tie.widget.config.v3 in the native settings store and
 * pushed to the widgets, with the active check-in, through WidgetUpdater.
 */
public final class OaidHolder {
    public final NativeSettingsStore settingsStore;
    public final WidgetUpdater updater;

    public OaidHolder(NativeSettingsStore settingsStore, WidgetUpdater updater) {
        this.settingsStore = settingsStore;
        this.updater = updater;
    }

    /** The stored config over the defaults. */
    public JSONObject read() throws JSONException {
        String text = settingsStore.read("tie.widget.config.v3");
        return ItemJsonMapper.buildWidgetConfig(text == null ? null : new JSONObject(text));
    }

    public void apply(JSONObject widgetConfig) throws JSONException {
        JSONObject background = widgetConfig.optJSONObject("background");
        // The switch "show active check-in" also covers the lock-screen notification: without an
        // active check-in in the payload the updater cancels it.
        JSONObject payload = new JSONObject().put("config", widgetConfig).put("activeCheckin",
                widgetConfig.optBoolean("showActiveCheckin") ? CheckinCodec.callNative(settingsStore.read("tie.checkin.active.v1")) : null);
        updater.update(payload.toString(), background == null ? null : background.optString("imageUri"));
    }
}
