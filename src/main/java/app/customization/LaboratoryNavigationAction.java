/*
 * Performs one navigation step for a LaboratoryActivity each time execute is called, returning
 * Unit so it fits the Clock callback shape used by whatever triggers it.
 */
package app.customization;

import android.content.Intent;

import app.function.Clock;
import kotlin.Unit;
import app.util.Intrinsics;

import cn.elrotro.tie.bridera.ui.BrideRaActivity;
import cn.elrotro.tie.presentation.lan.LanActivity;
import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity;
import cn.elrotro.tie.presentation.settings.LaboratoryActivity;

/**
 * Navigation targets for LaboratoryActivity: kind 0 finishes it, 1 opens BrideRaActivity, 2
 * opens RemoteDesktopActivity, and any other kind opens LanActivity.
 */
public final class LaboratoryNavigationAction implements Clock {
    public final int kind;
    public final LaboratoryActivity activity;

    public LaboratoryNavigationAction(LaboratoryActivity laboratoryActivity, int i) {
        this.kind = i;
        this.activity = laboratoryActivity;
    }

    @Override
    public final Object execute() {
        switch (this.kind) {
            case 0:
                int i = LaboratoryActivity.BASE_INDEX;
                // finish closes the laboratory screen itself rather than starting anything.
                this.activity.finish();
                break;
            case 1:
                int i2 = LaboratoryActivity.BASE_INDEX;
                LaboratoryActivity context = this.activity;
                Intrinsics.checkNotNullParameter("context", context);
                // Each start uses an explicit Intent with the activity as context, and the
                // laboratory is not finished, so the new screen opens on top of it.
                context.startActivity(new Intent(context, BrideRaActivity.class));
                break;
            case 2:
                int i3 = LaboratoryActivity.BASE_INDEX;
                LaboratoryActivity laboratoryActivity = this.activity;
                laboratoryActivity.startActivity(new Intent(laboratoryActivity, RemoteDesktopActivity.class));
                break;
            default:
                int i4 = LaboratoryActivity.BASE_INDEX;
                LaboratoryActivity laboratoryActivity2 = this.activity;
                laboratoryActivity2.startActivity(new Intent(laboratoryActivity2, LanActivity.class));
                break;
        }
        // The result is Unit.INSTANCE for every kind, so callers get no signal of which branch
        // ran.
        return Unit.INSTANCE;
    }
}
