/*
 * Dispatches a click to one of two targets, depending on which constructor was used: a settings
 * panel stepper or a membership redeem action. Both constructors store their target as a
 * LinearLayout and their payload as an Object. onClick casts them back according to variant.
 */
package app.customization;

import app.main.CallbackAdapter;
import app.membership.MembershipView;
import app.timetable.SettingsStepper;
import app.util.Intrinsics;

import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONObject;

public final class DispatchClickListener implements View.OnClickListener {
    /**
     * 0 from the SettingsPanel constructor, 1 from the MembershipView constructor; onClick treats
     * every non-zero value as the membership case.
     */
    public final int variant;
    public final boolean enabled;
    public final LinearLayout target;
    public final Object data;

    public DispatchClickListener(SettingsPanel settingsPanel, SettingsStepper stepper, boolean enabled) {
        this.variant = 0;
        this.target = settingsPanel;
        this.data = stepper;
        this.enabled = enabled;
    }

    public DispatchClickListener(boolean enabled, MembershipView membershipView, JSONObject payload) {
        this.variant = 1;
        this.enabled = enabled;
        this.target = membershipView;
        this.data = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                SettingsPanel settingsPanel = (SettingsPanel) this.target;
                SettingsStepper stepper = (SettingsStepper) this.data;
                // Forwards the stepper and the enabled flag unchanged; the panel's layoutSource
                // decides what the flag means.
                settingsPanel.layoutSource.invoke(stepper, this.enabled);
                return;
            default:
                MembershipView membershipView = (MembershipView) this.target;
                JSONObject payload = (JSONObject) this.data;
                // A disabled membership entry ignores the click.
                if (this.enabled) {
                    CallbackAdapter callback = membershipView.redeemCallback;
                    // optString yields a string even when method is absent, so the callback never
                    // receives null from here.
                    String payMethod = payload.optString("method");
                    Intrinsics.checkNotNullExpressionValue("optString(...)", payMethod);
                    callback.invoke(payMethod);
                }
                return;
        }
    }
}
