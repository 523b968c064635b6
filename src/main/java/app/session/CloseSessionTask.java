package app.session;

import adb.WindowSession;
import app.overlay.MirrorSession;

/**
 * Closes a mirror's phone session off the main thread; when the phone screen was switched off or
 * a switch was pending or failed, it is switched back on first.
 */
public final class CloseSessionTask implements Runnable {
    public final boolean restoreDisplay;
    public final MirrorSession session;
    public final WindowSession codec;

    public CloseSessionTask(boolean restoreDisplay, MirrorSession session, WindowSession codec) {
        this.restoreDisplay = restoreDisplay;
        this.session = session;
        this.codec = codec;
    }

    @Override
    public final void run() {
        if (restoreDisplay) {
            try {
                codec.writeInput(new byte[]{25, 1});
            } catch (Exception closed) {
                // The session is going anyway.
            }
        }
        codec.close();
    }
}
