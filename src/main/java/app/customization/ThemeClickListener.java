/*
 * Applies a theme choice taken from a catalog entry. Kind 0 turns a colour preset into a gradient
 * background payload for the host's presetCallback; any other kind sends the entry's value as
 * fontFamily through changeCallback. CustomizationView.updatePreset and updateFont create one of
 * these and call onClick directly.
 */
package app.customization;

import android.view.View;

import org.json.JSONObject;

import app.bridera.ActivityActionHandler;
import app.util.Intrinsics;

public final class ThemeClickListener implements View.OnClickListener {
    public final int kind;
    public final CustomizationView host;
    public final JSONObject settings;

    public ThemeClickListener(CustomizationView customizationView, JSONObject jSONObject, int i) {
        this.kind = i;
        this.host = customizationView;
        this.settings = jSONObject;
    }

    @Override
    public final void onClick(View view) {
        try {
            switch (this.kind) {
                case 0:
                    // The preset must hold start, end, text and line strings; for example start
                    // #111111 and end #222222 become homeBackgroundColor and
                    // homeBackgroundSecondaryColor with mode gradient. A missing key makes
                    // getString throw JSONException.
                    JSONObject payload = new JSONObject()
                            .put("homeBackgroundMode", "gradient")
                            .put("homeBackgroundColor", this.settings.getString("start"))
                            .put("homeBackgroundSecondaryColor", this.settings.getString("end"))
                            .put("homeTextColor", this.settings.getString("text"))
                            .put("homeDividerColor", this.settings.getString("line"));
                    Intrinsics.checkNotNullExpressionValue("preset(...)", payload);
                    this.host.presetCallback.invoke(payload);
                    break;
                default:
                    ActivityActionHandler changeCallback = this.host.changeCallback;
                    String value = this.settings.getString("value");
                    Intrinsics.checkNotNullExpressionValue("getString(...)", value);
                    changeCallback.invoke("fontFamily", value);
                    break;
            }
        } catch (Throwable thrown) {
            // onClick cannot declare JSONException, so rethrow passes the original exception on
            // unchanged; the throw here is never reached because rethrow always throws.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked JSON exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked exception propagates as is without
        // being wrapped.
        throw (T) thrown;
    }
}
