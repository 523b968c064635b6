package app.state2;

/**
 * The widget settings screen's draft: the widget config being edited, the countdowns and
 * anniversaries it can pin, and the flags of its background steps (a photo being copied, a save
 * running or done, the config synced from the store, an apply running).
 */
public final class ThemeDraft {
    public Object config;
    public Object countdowns;
    public Object anniversaries;
    public boolean busy;
    public boolean saving;
    public boolean saved;
    public boolean synced;
    public boolean applying;
}
