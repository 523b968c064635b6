/*
 * Forwards a click on a settings view to one of the owner's two stored actions. The choice is
 * fixed by the kind given at construction: kind 0 runs countdownAction, and any other value runs
 * anniversaryAction.
 */
package app.widget;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final WidgetSettingsView owner;

    public ActionClickListener(WidgetSettingsView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Every kind other than 0 lands in the default branch, so values such as 1 or 5 all run
        // anniversaryAction.
        switch (kind) {
            case 0:
                {
                    owner.countdownAction.invoke();
                    return;
                }
            default:
                {
                    owner.anniversaryAction.invoke();
                    return;
                }
        }
    }
}
