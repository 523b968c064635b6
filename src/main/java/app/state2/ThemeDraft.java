package app.state2;

/**
 * The widget settings screen's draft: the widget config being edited, the countdowns and
 * anniversaries it can pin, and the flags of its background steps (a photo being picked and copied,
 * a save running, the saved config pushed to the widgets).
 */
public final class ThemeDraft {
    public Object config;
    public Object countdowns;
    public Object anniversaries;
    public boolean busy;
    public boolean saving;
    public boolean synced;
}
