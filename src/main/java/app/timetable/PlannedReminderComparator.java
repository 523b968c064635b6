/*
 * Orders PlannedReminder instances ascending by at, casting both arguments first, so any other
 * type fails with a ClassCastException.
 */
package app.timetable;

import java.util.Comparator;


public final class PlannedReminderComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {

        PlannedReminder plannedReminder = (PlannedReminder) o1;
        PlannedReminder plannedReminder2 = (PlannedReminder) o2;
        return kotlin.comparisons.ComparisonsKt.compareValues(plannedReminder.at, plannedReminder2.at);

    }

}
