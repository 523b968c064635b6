package app.timetable;

/** Time left until a countdown's due moment, split into days, hours, minutes and seconds; expired once it has passed. */
public final class CountdownValue {
    public final long days;
    public final int hours;
    public final int minutes;
    public final int seconds;
    public final boolean expired;

    public CountdownValue(long days, int hours, int minutes, int seconds, boolean expired) {
        this.days = days;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.expired = expired;
    }
}
