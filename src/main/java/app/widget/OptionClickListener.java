/*
 * Forwards a click on a settings option to one of the owner's callbacks, passing along the
 * selection string captured when the listener was built. Kind 0 sends it to the owner's selector
 * after a non-null check. Every other kind sends it unchecked to privacyUpdater.
 */
package app.widget;

import app.main.CallbackAdapter;

import app.util.Intrinsics;

import android.view.View;

public final class OptionClickListener implements View.OnClickListener {
    public final int kind;
    public final WidgetSettingsView owner;
    public final String selection;

    public OptionClickListener(WidgetSettingsView owner, String selection, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.selection = selection;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                {
                    CallbackAdapter selector = owner.selector;
                    String value = selection;
                    // Only this branch rejects a null selection before invoking the callback. The
                    // default branch passes the selection through as it is.
                    Intrinsics.checkNotNull(value);
                    selector.invoke(value);
                    return;
                }
            default:
                {
                    String value = selection;
                    owner.privacyUpdater.invoke(value);
                    return;
                }
        }
    }
}
