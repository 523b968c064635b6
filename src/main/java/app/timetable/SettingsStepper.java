package app.timetable;
public final class SettingsStepper {}
