/*
 * Closes the captured window session when run; every mode value leads to the same close call.
 */
package app.bridera.tasks;

import adb.WindowSession;

public final class ReleaseTask implements Runnable {
    public final int mode;
    public final WindowSession resource;

    public ReleaseTask(WindowSession resource, int mode) {
        this.mode = mode;
        this.resource = resource;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                resource.close();
                return;
            default:
                resource.close();
                return;
        }
    }
}
