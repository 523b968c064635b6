/*
 * Closes its StreamCloser when run; both switch branches call close, so kind never changes the
 * outcome.
 */
package app.bridera.tasks;

import adb.StreamCloser;

public final class CloseTask implements Runnable {
    public final int kind;
    public final StreamCloser resource;

    public CloseTask(StreamCloser resource, int kind) {
        this.kind = kind;
        this.resource = resource;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 :
                resource.close();
                break;
            default :
                resource.close();
                break;
        }
    }
}
