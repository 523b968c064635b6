package app.timetable;
public final class SettingsDefaults {}
