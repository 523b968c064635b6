package app.timetable;

import java.util.List;

/** A parsed timetable share ready to import: its name, content fingerprint, start date, zone and the knots it makes. */
public final class TimetableImportPreview {
    public final String name;
    public final String fingerprint;
    public final String startDate;
    public final String timezone;
    public final List<Knot> items;

    public TimetableImportPreview(String name, String fingerprint, String startDate, String timezone, List<Knot> items) {
        this.name = name;
        this.fingerprint = fingerprint;
        this.startDate = startDate;
        this.timezone = timezone;
        this.items = items;
    }
}
