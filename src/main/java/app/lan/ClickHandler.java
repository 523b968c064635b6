/*
 * Click listener that leaves the screen by calling navigateBack on the activity. The kind value
 * picks a switch branch, but both branches make the same call, so every kind behaves alike.
 */
package app.lan;

import android.view.View;

import cn.elrotro.tie.presentation.lan.LanActivity;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;

    public final LanActivity activity;

    public ClickHandler(LanActivity lanActivity, int i) {
        this.kind = i;
        this.activity = lanActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                LanActivity lanActivity = this.activity;
                int initMarker = LanActivity.INIT_MARKER;
                lanActivity.navigateBack();
                return;
            default:
                LanActivity lanActivity2 = this.activity;
                int initMarker2 = LanActivity.INIT_MARKER;
                lanActivity2.navigateBack();
                return;
        }
    }
}
