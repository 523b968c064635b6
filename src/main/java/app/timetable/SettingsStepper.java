package app.timetable;

/** A numeric setting changed by minus and plus buttons: its key, label and unit, range and step. */
public final class SettingsStepper {
    public final String key;
    public final String label;
    public final String title;
    public final String unit;
    public final int min;
    public final int minimum;
    public final int max;
    public final int maximum;
    public final int step;

    public SettingsStepper(String key, String label, String unit, int min, int max, int step) {
        this.key = key;
        this.label = this.title = label;
        this.unit = unit;
        this.min = this.minimum = min;
        this.max = this.maximum = max;
        this.step = step;
    }
}
