/*
 * Sends each code point it receives to the remote view as one key press.
 */
package app.discovery;

import java.util.function.IntConsumer;

public final class CodePointSender implements IntConsumer {
    public final RemoteDesktopView view;

    public CodePointSender(RemoteDesktopView view) {
        this.view = view;
    }

    @Override
    public final void accept(int codePoint) {
        // code points beyond Latin-1 carry the 0x1000000 flag
        if (codePoint > 255) {
            // Example: 'é' (233) is sent unchanged, while '€' (8364) becomes 16785580.
            codePoint |= 16777216;
        }
        RemoteDesktopView.pressKey(this.view, codePoint);
    }
}
