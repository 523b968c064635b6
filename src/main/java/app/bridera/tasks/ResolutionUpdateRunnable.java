package app.bridera.tasks;

import app.core.Pair2;

public final class ResolutionUpdateRunnable implements Runnable {
    public final CarVideoManager manager;
    public final int windowId;
    public final int width;
    public final int height;
    public final int session;
    public final long token;

    @Override // java.lang.Runnable
    public final void run() {
        CarVideoManager carVideoManager = this.manager;
        int session = this.session;
        long token = this.token;
        int windowId = this.windowId;
        // Stale stream updates are dropped. Otherwise the size is stored before the window's app
        // is launched (launchWindowApp waits for it), retryWindow and the state notification run.
        if (CarVideoManager.isSameStream(session, windowId, token, carVideoManager)) {
            Integer numValueOf = Integer.valueOf(windowId);
            int width = this.width;
            carVideoManager.videoSizes.put(numValueOf, new Pair2(Integer.valueOf(width), Integer.valueOf(this.height)));
            carVideoManager.launchWindowApp(windowId);
            carVideoManager.retryWindow(windowId);
            carVideoManager.notifyStateChanged();
        }
    }

    /**
     * The arguments are in this order: window, width, height, session, token.
     */
    public ResolutionUpdateRunnable(CarVideoManager carVideoManager, int i, int i2, int i3, int i4, long j) {
        this.manager = carVideoManager;
        this.windowId = i;
        this.width = i2;
        this.height = i3;
        this.session = i4;
        this.token = j;
    }
}
