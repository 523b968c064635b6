/*
 * Marks a car video connection attempt as failed, but only while the task's captured id still
 * equals the manager's resetCount; a task whose id no longer matches does nothing.
 */
package app.bridera.tasks;

import app.layout.ConnectionState;

public final class ConnectTimeoutTask implements Runnable {
    public final int mode;
    public final long connectionId;
    public final CarVideoManager owner;

    public ConnectTimeoutTask(long j, CarVideoManager carvideomanager, int i) {
        this.mode = i;
        this.connectionId = j;
        this.owner = carvideomanager;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                long sessionId = this.connectionId;
                CarVideoManager session = this.owner;
                long expected = session.resetCount;
                // Mode 0 also requires the state to still be CONNECTING, and resets the session
                // before setting ERROR and notifying.
                if (sessionId == expected && session.focusMode == ConnectionState.CONNECTING) {
                    session.resetSession();
                    session.focusMode = ConnectionState.ERROR;
                    session.notifyStateChanged();
                }
                return;
            default:
                long sessionId2 = this.connectionId;
                CarVideoManager session2 = this.owner;
                // Any other mode skips the state check and sets ERROR from whatever state it
                // finds, without resetting the session.
                if (sessionId2 == session2.resetCount) {
                    session2.focusMode = ConnectionState.ERROR;
                    session2.notifyStateChanged();
                }
                return;
        }
    }
}
