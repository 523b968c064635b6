/*
 * Maps a tap to one of the host panel's actions by variant. Variants 0, 1 and 5 and the default
 * call host callbacks directly, 2 and 3 call optional Clock listeners only when they are set, and
 * 4 opens TimetableImportActivity from the panel's context. The default branch covers 6 and any
 * other value.
 */
package app.customization;

import android.content.Intent;
import android.view.View;

import app.function.Clock;

import cn.elrotro.tie.presentation.timetable.TimetableImportActivity;

public final class TabActionClickListener implements View.OnClickListener {
    public final int variant;
    public final SettingsPanel host;

    public TabActionClickListener(SettingsPanel settingsPanel, int variant) {
        this.variant = variant;
        this.host = settingsPanel;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                this.host.tabHost.invoke();
                return;
            case 1:
                this.host.progressUpdater.invoke();
                return;
            case 2:
                Clock clock = this.host.clearListener;
                // clearListener may be null, in which case the tap does nothing.
                if (clock != null) {
                    clock.invoke();
                }
                return;
            case 3:
                Clock clock2 = this.host.uploadListener;
                // uploadListener may likewise be null, in which case the tap does nothing.
                if (clock2 != null) {
                    clock2.invoke();
                }
                return;
            case 4:
                SettingsPanel settingsPanel = this.host;
                settingsPanel.getContext().startActivity(new Intent(settingsPanel.getContext(), TimetableImportActivity.class));
                return;
            case 5:
                this.host.dimensionSource.invoke();
                return;
            default:
                this.host.extraAction.invoke();
                return;
        }
    }
}
