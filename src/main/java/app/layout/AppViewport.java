/*
 * Pairs an app's bounds with an optional dpi as an immutable value with field-wise equality, and
 * keeps four compiled regular expressions as shared constants for pulling a display number, a
 * package name, a bounds rectangle and a dpi number out of text lines.
 */
package app.layout;

public final class AppViewport {
    public static final kotlin.text.Regex appBoundsPattern;
    public static final kotlin.text.Regex displayIdPattern;
    public static final kotlin.text.Regex dpiPattern;
    public static final kotlin.text.Regex packageNamePattern;
    public final Bounds bounds;
    public final Integer dpi;

    static {
        displayIdPattern = new kotlin.text.Regex("^Display #(\\d+)");
        packageNamePattern = new kotlin.text.Regex("^\\s*packageName=([^\\s]+)");
        // Captures four signed integers in the order they appear in the text.
        appBoundsPattern = new kotlin.text.Regex("mAppBounds=Rect\\((-?\\d+), (-?\\d+) - (-?\\d+), (-?\\d+)\\)");
        dpiPattern = new kotlin.text.Regex("(?:^|\\s)(\\d+)dpi(?:\\s|$)");
    }

    public AppViewport(Bounds bounds, Integer dpi) {
        this.bounds = bounds;
        this.dpi = dpi;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof AppViewport)) {
            return false;
        }
        object = (AppViewport)object;
        if (!P2.i_2.b(this.bounds, ((AppViewport)object).bounds)) {
            return false;
        }
        if (!P2.i_2.b(this.dpi, ((AppViewport)object).dpi)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = this.bounds.hashCode() * 31;
        Integer dpiValue = this.dpi;
        return result + (dpiValue == null ? 0 : dpiValue.hashCode());
    }

    @Override
    public final String toString() {
        return "AppViewport(bounds=" + this.bounds + ", dpi=" + this.dpi + ")";
    }
}
