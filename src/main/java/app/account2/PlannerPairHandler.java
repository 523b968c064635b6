/*
 * Two-argument callback for the settings page that turns a UI change into background work. Kind 0
 * takes start and end hours and schedules a HomeHoursTask. Any other kind takes a SettingsStepper
 * and a boolean and schedules an AccountAction. It always returns Unit.
 */
package app.account2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.login.AccountAction;
import app.timetable.SettingsStepper;
import app.util.Intrinsics;

public final class PlannerPairHandler implements Function2 {
    public final int kind;
    public final SettingsPage owner;

    public PlannerPairHandler(SettingsPage settingsPage, int i) {
        this.kind = i;
        this.owner = settingsPage;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                {
                    // Both arguments must be Integers; a null or another type fails at the cast
                    // before anything is scheduled.
                    int startHour = (Integer) obj;
                    int endHour = (Integer) obj2;
                    SettingsPage settingsPage = this.owner;
                    settingsPage.runInBackground(new HomeHoursTask(settingsPage, startHour, endHour));
                    break;
                }
            default:
                {
                    SettingsStepper control = (SettingsStepper) obj;
                    // The boolean must be a non-null Boolean, or the unboxing cast fails.
                    boolean enabled = (Boolean) obj2;
                    Intrinsics.checkNotNullParameter("control", control);
                    SettingsPage settingsPage = this.owner;
                    settingsPage.runInBackground(new AccountAction(settingsPage, control, enabled));
                    break;
                }
        }
        return Unit.INSTANCE;
    }
}
