/*
 * Forwards a switch's new checked state, paired with the setting key it was built with, to a
 * change callback on its host panel. The kind decides which panel class host is cast to and which
 * of its callbacks receives the key and boxed boolean.
 */
package app.customization;

import android.widget.CompoundButton;
import android.widget.LinearLayout;

import app.util.Intrinsics;
import app.widget.WidgetSettingsView;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final String key;
    public final int kind;
    public final LinearLayout host;

    public CheckedChangeListener(LinearLayout linearLayout, String str, int i) {
        this.kind = i;
        this.host = linearLayout;
        this.key = str;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter("<unused var>", compoundButton);
                ((CustomizationView) this.host).changeCallback.invoke(this.key, Boolean.valueOf(z));
                break;
            case 1:
                Intrinsics.checkNotNullParameter("<unused var>", compoundButton);
                ((SettingsPanel) this.host).host.invoke(this.key, Boolean.valueOf(z));
                break;
            // Any kind other than 0 or 1 casts host to WidgetSettingsView, so a host of another
            // class throws ClassCastException here.
            default:
                Intrinsics.checkNotNullParameter("<unused var>", compoundButton);
                ((WidgetSettingsView) this.host).options.invoke(this.key, Boolean.valueOf(z));
                break;
        }
    }
}
