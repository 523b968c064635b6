/*
 * Bundles a knot with one of its occurrences and an optional exception, with value equality over
 * all three.
 */
package app.timetable;

import app.util.Checks;

public final class KnotOccurrenceView {
    public final Knot knot;
    public final KnotOccurrence occurrence;
    public final OccurrenceException exception;

    public KnotOccurrenceView(Knot knot, KnotOccurrence occurrence, OccurrenceException exception) {
        // Nothing is checked; the three references are stored as given.
        this.knot = knot;
        this.occurrence = occurrence;
        this.exception = exception;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KnotOccurrenceView)) {
            return false;
        }
        KnotOccurrenceView knotOccurrenceView = (KnotOccurrenceView) obj;
        if (!Checks.areEqual(this.knot, knotOccurrenceView.knot)) {
            return false;
        }
        if (!Checks.areEqual(this.occurrence, knotOccurrenceView.occurrence)) {
            return false;
        }
        if (!Checks.areEqual(this.exception, knotOccurrenceView.exception)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // knot and occurrence are hashed directly, so both must be non-null before hashCode is
        // called. exception may be null, in which case it adds 0.
        int hashCode = (this.occurrence.hashCode() + (this.knot.hashCode() * 31)) * 31;
        OccurrenceException occurrenceException = this.exception;
        return hashCode + (occurrenceException == null ? 0 : occurrenceException.hashCode());
    }

    @Override
    public final String toString() {
        return "KnotOccurrenceView(knot=" + this.knot + ", occurrence=" + this.occurrence + ", exception=" + this.exception + ")";
    }
}
