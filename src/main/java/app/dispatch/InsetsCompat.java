/*
 * Holds an androidx WindowInsetsCompat and answers the wrapper's two queries: the insets for a
 * type mask, and whether a type is visible.
 */
package app.dispatch;

import androidx.core.graphics.Insets;

/** The impl of {@link WindowInsetsCompat}: hands on to androidx.core.view.WindowInsetsCompat. */
public final class InsetsCompat {
    public final androidx.core.view.WindowInsetsCompat insets;

    public InsetsCompat(androidx.core.view.WindowInsetsCompat insets) {
        this.insets = insets;
    }

    /**
     * typeMask is a WindowInsetsCompat.Type mask; combining several types returns the union of
     * their insets.
     */
    public Insets getInsets(int typeMask) {
        return insets.getInsets(typeMask);
    }

    /** isVisible(type). */
    public boolean n(int type) {
        return insets.isVisible(type);
    }
}
