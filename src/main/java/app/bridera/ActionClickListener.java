/*
 * Turns a view click into a call on a stored Clock callback. Each click runs target.invoke()
 * exactly once, whatever mode the listener was built with. The mode only selects a switch branch,
 * and branches 0, 8, 9, 11, 12 and 14 first read a static member of a screen class before making
 * that same call.
 */
package app.bridera;

import android.view.View;

import app.function.Clock;
import cn.elrotro.tie.bridera.ui.BrideRaActivity;
import cn.elrotro.tie.presentation.lan.LanActivity;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;
import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity;
import cn.elrotro.tie.presentation.settings.LaboratoryActivity;
import cn.elrotro.tie.presentation.timetable.TimetableImportActivity;

import java.util.List;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Switch selector set once in the constructor. Values 0 to 14 have their own case, and any
     * other value goes to default, which acts the same.
     */
    public final int mode;
    /**
     * Callback run on every click. It is never checked for null, so a null here fails on the first
     * click.
     */
    public final Clock target;

    public ActionClickListener(Clock clock, int i) {
        mode = i;
        this.target = clock;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = mode;
        Clock clock = target;
        // Each case ends with clock.invoke() and then return, so no branch falls through into the
        // next.
        switch (i) {
            case 0:
                List pinned = BrideRaActivity.pinnedPackages;
                clock.invoke();
                return;
            case 1:
                clock.invoke();
                return;
            case 2:
                clock.invoke();
                return;
            case 3:
                clock.invoke();
                return;
            case 4:
                clock.invoke();
                return;
            case 5:
                clock.invoke();
                return;
            case 6:
                clock.invoke();
                return;
            case 7:
                clock.invoke();
                return;
            case 8:
                int lanValue = LanActivity.DEFAULT_VALUE;
                clock.invoke();
                return;
            case 9:
                int ledgerValue = LedgerActivity.DEFAULT_VALUE;
                clock.invoke();
                return;
            case 10:
                clock.invoke();
                return;
            case 11:
                int remoteFlag = RemoteDesktopActivity.DEFAULT_FLAG;
                clock.invoke();
                return;
            case 12:
                int laboratoryValue = LaboratoryActivity.BASE_INDEX;
                clock.invoke();
                return;
            case 13:
                clock.invoke();
                return;
            case 14:
                int timetableValue = TimetableImportActivity.DEFAULT_VALUE;
                clock.invoke();
                return;
            default:
                clock.invoke();
                return;
        }
    }
}
