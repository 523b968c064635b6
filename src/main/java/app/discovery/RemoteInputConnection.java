/*
 * Routes soft-keyboard input to the remote view. Committed text is sent one code point at a time,
 * deletions become repeated key presses, and raw key events go through the view's
 * dispatchKeyEvent.
 */
package app.discovery;

import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

import java.util.stream.IntStream;

public final class RemoteInputConnection extends BaseInputConnection {
    public final RemoteDesktopView view;

    public RemoteInputConnection(RemoteDesktopView remoteDesktopView) {
        // Passing false marks this as a minimal, non-full editor, so BaseInputConnection keeps no
        // editable copy of the text.
        super(remoteDesktopView, false);
        this.view = remoteDesktopView;
    }

    @Override
    public final boolean commitText(CharSequence text, int newCursorPosition) {
        IntStream codePoints;
        // Null text sends nothing, and the method still reports success.
        String string = text != null ? text.toString() : null;
        if (string != null && (codePoints = string.codePoints()) != null) {
            codePoints.forEach(new CodePointSender(this.view));
        }
        return true;
    }

    @Override
    public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // at most 100 backspace and 100 delete key presses
        int limit = beforeLength > 100 ? 100 : beforeLength;
        int j = 0;
        while (j < limit) {
            RemoteDesktopView.pressKey(this.view, 65288);
            j++;
        }
        // Example: an afterLength of 250 is capped at 100 delete presses, and a negative length
        // sends none.
        int right = afterLength > 100 ? 100 : afterLength;
        for (int k = 0; k < right; k++) {
            RemoteDesktopView.pressKey(this.view, 65535);
        }
        return true;
    }

    @Override
    public final boolean sendKeyEvent(KeyEvent event) {
        return this.view.dispatchKeyEvent(event);
    }
}
