package app.timetable;
public final class SettingsOption {}
