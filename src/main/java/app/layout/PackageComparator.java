/*
 * A Comparator whose mode chooses the ordering and whose target holds what that ordering needs: a
 * preference list, a delegate comparator, an object holding active packages, a reminder comparator
 * or a JSON key. Modes 1, 2 and 4 run their delegate first and use their own tiebreak only when it
 * returns 0. PackageOrder builds its three-level sort this way.
 */
package app.layout;

import app.bridera.tasks.CarVideoManager;
import app.timetable.PlannedReminder;
import app.timetable.PlannedReminderComparator;
import adb.AppInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PackageComparator implements Comparator {
    public final int mode;
    /**
     * Its expected type depends on mode; a mismatch fails with ClassCastException in compare.
     */
    public Object target;

    public PackageComparator() {
        this.mode = 5;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        switch (this.mode) {
            case 0:
                AppInfo app = (AppInfo) first;
                List preferred = (List) this.target;
                int index = preferred.indexOf(app.packageName);
                // Apps absent from the list get Integer.MAX_VALUE, so they sort after every listed
                // app. With list [a, b], b at index 1 comes before an unlisted c, and two unlisted
                // apps tie.
                if (index < 0) {
                    index = Integer.MAX_VALUE;
                }
                Integer boxedIndex = Integer.valueOf(index);
                int otherIndex = preferred.indexOf(((AppInfo) second).packageName);
                if (otherIndex < 0) {
                    otherIndex = Integer.MAX_VALUE;
                }
                return kotlin.comparisons.ComparisonsKt.compareValues(boxedIndex, Integer.valueOf(otherIndex));
            case 1:
                int preferenceResult = ((PackageComparator) this.target).compare(first, second);
                if (preferenceResult != 0) {
                    return preferenceResult;
                }
                AppInfo defaultApp = (AppInfo) first;
                List defaults = PackageOrder.DEFAULT_PACKAGES;
                int defaultIndex = defaults.indexOf(defaultApp.packageName);
                if (defaultIndex < 0) {
                    defaultIndex = Integer.MAX_VALUE;
                }
                Integer boxedDefaultIndex = Integer.valueOf(defaultIndex);
                int otherDefaultIndex = defaults.indexOf(((AppInfo) second).packageName);
                if (otherDefaultIndex < 0) {
                    otherDefaultIndex = Integer.MAX_VALUE;
                }
                return kotlin.comparisons.ComparisonsKt.compareValues(boxedDefaultIndex, Integer.valueOf(otherDefaultIndex));
            case 2:
                int orderResult = ((PackageComparator) this.target).compare(first, second);
                return orderResult != 0 ? orderResult : kotlin.comparisons.ComparisonsKt.compareValues(((AppInfo) first).label, ((AppInfo) second).label);
            case 3:
                AppInfo activeApp = (AppInfo) first;
                ArrayList activePackages = ((CarVideoManager) this.target).activePackages;
                // No MAX_VALUE substitution here: indexOf gives -1 for an absent package, so
                // absent apps sort before the active ones.
                return kotlin.comparisons.ComparisonsKt.compareValues(Integer.valueOf(activePackages.indexOf(activeApp.packageName)), Integer.valueOf(activePackages.indexOf(((AppInfo) second).packageName)));
            case 4:
                int reminderResult = ((PlannedReminderComparator) this.target).compare(first, second);
                // Reminders the delegate ranks equal are then ordered by key.
                return reminderResult != 0 ? reminderResult : kotlin.comparisons.ComparisonsKt.compareValues(((PlannedReminder) first).key, ((PlannedReminder) second).key);
            default:
                JSONObject object = (JSONObject) first;
                JSONObject otherObject = (JSONObject) second;
                try {
                    // The field name comes from target; a missing or non-numeric value prints a
                    // stack trace and makes the pair compare equal.
                    return Long.compare(object.getLong((String) this.target), otherObject.getLong((String) this.target));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return 0;
                }
        }
    }

    public PackageComparator(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }
}
