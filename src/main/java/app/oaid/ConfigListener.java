/*
 * Receives a configuration object. When it is non-null, the object is logged and forwarded through
 * AppHelper.dispatch with code 201 and the MenuItem2 instance; a null configuration is only logged
 * as empty.
 */
package app.oaid;

import android.content.Context;

import app.picker.PickerUtils;
import app.widget.support.AppHelper;
import app.widget.support.ConfigConstants;
import app.widget.support.MenuItem2;

import org.json.JSONObject;

public final class ConfigListener {
    public final Holder state;

    public ConfigListener(Holder state) {
        this.state = state;
    }

    public final void onConfigReady(JSONObject config) {
        if (config != null) {
            PickerUtils.logInfo("MobclickRT", "onConfigReady:" + config.toString());
            Context ctx = this.state.context;
            String tag = ConfigConstants.NAME;
            AppHelper.dispatch(ctx, 201, MenuItem2.INSTANCE, config);
        } else {
            PickerUtils.logInfo("MobclickRT", "onConfigReady: empty config!");
        }
    }
}
