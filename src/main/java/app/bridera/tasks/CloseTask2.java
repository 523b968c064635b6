/*
 * Closes the captured command session when run; both values of mode lead to the same close call.
 */
package app.bridera.tasks;

import adb.CommandSession;

public final class CloseTask2 implements Runnable {
    public final int mode;
    public final CommandSession resource;

    public CloseTask2(CommandSession resource, int mode) {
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
