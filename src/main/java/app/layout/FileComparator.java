/*
 * A Comparator whose fixed mode picks one ordering: files by modification time, JSON objects by a
 * date string, pairs by a createdAt number in their first element, or scheduled tasks by owner,
 * urgency, priority and distance. The casts assume the caller passes elements of the type the mode
 * expects. Any Throwable raised inside compare, including checked JSON errors, is rethrown
 * unchanged through sneakyThrow.
 */
package app.layout;

import java.io.File;
import java.util.Comparator;

import app.core.Pair2;


import org.json.JSONObject;

import scheduler.ScheduledTask;

public final class FileComparator implements Comparator {
    /**
     * Selects the branch in compare; any value outside 0 to 8 falls to the default file ordering.
     */
    public final int mode;

    public FileComparator(int mode) {
        this.mode = mode;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        try {
            int result;
            switch (this.mode) {
                case 0:
                    File file = (File) second;
                    return kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(((File) first).lastModified()), Long.valueOf(file.lastModified()));
                case 1:
                    // The second object's date is compared against the first's, so the larger
                    // latest_date string sorts first; getString throws when the key is missing.
                    String latest = ((JSONObject) second).getString("latest_date");
                    String otherLatest = ((JSONObject) first).getString("latest_date");
                    return kotlin.comparisons.ComparisonsKt.compareValues(latest, otherLatest);
                case 2:
                    File file2 = (File) second;
                    return kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(((File) first).lastModified()), Long.valueOf(file2.lastModified()));
                case 3:
                    // Also reversed, so the newest createdAt sorts first; optLong reads a missing
                    // createdAt as 0, which sorts it last.
                    JSONObject created = (JSONObject) ((Pair2) second).first;
                    return kotlin.comparisons.ComparisonsKt.compareValues(Long.valueOf(created.optLong("createdAt")), Long.valueOf(((JSONObject) ((Pair2) first).first).optLong("createdAt")));
                case 4:
                    ScheduledTask task = (ScheduledTask) first;
                    ScheduledTask otherTask = (ScheduledTask) second;
                    boolean urgent = task.urgent;
                    // A task with an owner sorts before one without, whatever its other fields
                    // hold.
                    if ((task.owner == null) != (otherTask.owner == null)) {
                        return task.owner == null ? 1 : -1;
                    }
                    if (urgent != otherTask.urgent) {
                        return !urgent ? 1 : -1;
                    }
                    // Higher priority sorts first: priority 5 against 3 gives 3 - 5 = -2, which
                    // places the first task earlier.
                    int priorityDelta = otherTask.priority - task.priority;
                    if (priorityDelta != 0) {
                        return priorityDelta;
                    }
                    result = task.distance - otherTask.distance;
                    break;
                case 5: {
                    long diff = ((File) first).lastModified() - ((File) second).lastModified();
                    // The long difference is reduced to its sign because a cast to int could drop
                    // the high bits of a large gap.
                    return diff > 0L ? 1 : diff == 0L ? 0 : -1;
                }
                case 6: {
                    long diff = ((File) first).lastModified() - ((File) second).lastModified();
                    return diff > 0L ? 1 : diff == 0L ? 0 : -1;
                }
                case 7: {
                    long diff = ((File) first).lastModified() - ((File) second).lastModified();
                    return diff > 0L ? 1 : diff == 0L ? 0 : -1;
                }
                case 8: {
                    long diff = ((File) first).lastModified() - ((File) second).lastModified();
                    return diff > 0L ? 1 : diff == 0L ? 0 : -1;
                }
                default:
                    File file3 = (File) first;
                    File file4 = (File) second;
                    return (file3 != null && file4 != null && file3.lastModified() < file4.lastModified()) ? -1
                            : (file3 != null && file4 != null && file3.lastModified() == file4.lastModified()) ? 0 : 1;
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler accepts the checked
        // Throwable. The method never returns; the throw at the call site only satisfies flow
        // analysis.
        throw (T) thrown;
    }
}
