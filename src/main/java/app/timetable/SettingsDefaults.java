package app.timetable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The settings page's fixed choices: theme modes, reminder lead times (minutes), font families
 * (Android family names; "system" is the default sans-serif), the theme styles (as in
 * design-tokens.json) and the numeric steppers (none of the stored settings is edited by one).
 */
public final class SettingsDefaults {
    public static final List<SettingsOption> themeModes = Arrays.asList(
            new SettingsOption("auto", "跟随系统", "monitor-cog"),
            new SettingsOption("light", "浅色", "lightbulb"),
            new SettingsOption("dark", "深色", "orbit"));
    public static final List<Integer> reminderMinutes = Arrays.asList(0, 5, 10, 15, 30, 60);
    public static final List<SettingsOption> fontFamilies = Arrays.asList(
            new SettingsOption("system", "系统", "settings"),
            new SettingsOption("serif", "衬线", "notebook-text"),
            new SettingsOption("monospace", "等宽", "notebook-pen"));
    public static final List<SettingsOption> themeOptions = Arrays.asList(
            new SettingsOption("white", "白瓷", "square"),
            new SettingsOption("neutral", "素纸", "palette"),
            new SettingsOption("fresh", "清新", "sparkles"),
            new SettingsOption("deep", "深邃", "orbit"));
    public static final List<SettingsStepper> steppers = Collections.emptyList();
}
