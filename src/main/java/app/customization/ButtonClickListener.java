/*
 * Click listener for a CustomizationView that runs its dismissAction for kind 0 and its
 * resetAction for every other kind.
 */
package app.customization;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final CustomizationView host;

    public ButtonClickListener(CustomizationView customizationView, int i) {
        this.kind = i;
        this.host = customizationView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.host.dismissAction.run();
                break;
            // Any kind other than 0 lands here, so 1 and unexpected values both reset.
            default:
                this.host.resetAction.run();
                break;
        }
    }
}
