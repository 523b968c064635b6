package app.dispatch;

/** androidx.core.view.WindowInsetsCompat as the app's insets listeners take it; impl answers the queries. */
public final class WindowInsetsCompat {
    public final InsetsCompat impl;

    public WindowInsetsCompat(androidx.core.view.WindowInsetsCompat insets) {
        this.impl = new InsetsCompat(insets);
    }
}
