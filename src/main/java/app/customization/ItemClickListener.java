/*
 * Routes a tap on a catalog item back to the host panel. Variant 0 serves accent swatches and
 * passes the item's id with its vipOnly flag to tokenHost. Any other variant serves style cards
 * and passes only the id to styleSource. The item is read with checked getters, so a missing id or
 * vipOnly key throws at tap time and is rethrown unchanged.
 */
package app.customization;

import app.bridera.ActionHandler;
import app.collect.TaggedLambda;
import app.util.Intrinsics;

import android.view.View;

import org.json.JSONObject;

public final class ItemClickListener implements View.OnClickListener {
    public final int variant;
    public final SettingsPanel host;
    public final JSONObject item;

    public ItemClickListener(SettingsPanel settingsPanel, JSONObject item, int variant) {
        this.variant = variant;
        this.host = settingsPanel;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        try {
            switch (this.variant) {
                case 0:
                    ActionHandler actionHandler = this.host.tokenHost;
                    JSONObject item = this.item;
                    String string = item.getString("id");
                    Intrinsics.checkNotNullExpressionValue("getString(...)", string);
                    // The vipOnly flag is forwarded as-is; this listener does not check the user's
                    // VIP status itself.
                    actionHandler.invoke(string, item.getBoolean("vipOnly"));
                    return;
                default:
                    TaggedLambda taggedLambda = this.host.styleSource;
                    String string2 = this.item.getString("id");
                    Intrinsics.checkNotNullExpressionValue("getString(...)", string2);
                    taggedLambda.invoke(string2);
                    return;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
