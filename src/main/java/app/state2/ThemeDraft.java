package app.state2;

/**
 * The widget settings screen's state: the widget config, the countdowns and anniversaries it
 * offers, and its flags (config saved to the widgets, photo busy, saving, settings being applied).
 */
public final class ThemeDraft {
    public Object config;
    public Object countdowns;
    public Object anniversaries;
    public boolean synced;
    public boolean busy;
    public boolean saving;
    public boolean applying;
}
