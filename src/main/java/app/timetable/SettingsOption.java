package app.timetable;

/** One choice of a settings picker: the stored value (its id), label and icon name. */
public final class SettingsOption {
    public final String id;
    public final String label;
    public final String icon;
    /** The value written when it is chosen: the id. */
    public final String value;

    public SettingsOption(String id, String label, String icon) {
        this.id = id;
        this.label = label;
        this.icon = icon;
        this.value = id;
    }
}
