package E;

import app.dispatch.InsetsCompat;

/** androidx.core.view.WindowInsetsCompat (obfuscated name): a is its impl. */
public final class Z_2 {
    public final InsetsCompat a;

    public Z_2(androidx.core.view.WindowInsetsCompat insets) {
        this.a = new InsetsCompat(insets);
    }
}
