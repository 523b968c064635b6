/*
 * Immutable pair of int bounds, start and end, compared and hashed by value.
 */
package app.timetable;

public final class HomeTimeWindow {
    public final int end;
    public final int start;

    /**
     * Values are stored as given; nothing checks their range or that start comes before end.
     */
    public HomeTimeWindow(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public final int getEnd() {
        return this.end;
    }

    public final int getStart() {
        return this.start;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof HomeTimeWindow)) {
                return false;
            }
            HomeTimeWindow window = (HomeTimeWindow) other;
            if (this.start != window.start) {
                return false;
            }
            if (this.end != window.end) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the value itself, so start 1 and end 2 hash to 1 * 31 + 2 = 33.
        int hash = Integer.hashCode(this.start) * 31;
        return Integer.hashCode(this.end) + hash;
    }

    @Override
    public final String toString() {
        return "HomeTimeWindow(start=" + this.start + ", end=" + this.end + ")";
    }
}
