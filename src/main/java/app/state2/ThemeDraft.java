package app.state2;
public final class ThemeDraft {}
