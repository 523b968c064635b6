/*
 * Applies queued remote-screen tile updates to the desktop view in two stages. Kind 0 only reposts
 * itself as kind 1 onto the root layout's next animation frame, and kind 1 applies the update on
 * the main thread. The two constructors differ only in argument order, and that order picks the
 * kind. A kind 1 pass clears the activity's frameBusy flag when it ends. If more tiles are waiting
 * for a still-current session, it asks the activity to schedule another pass.
 */
package app.discovery;

import android.view.View;

import app.remote.frame.RemoteScreenClient;
import app.remote.frame.TileCache;

import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity;

public final class FrameTask implements Runnable {
    public final int kind;
    public final RemoteScreenClient session;
    public final int generation;
    public final RemoteDesktopActivity activity;

    public FrameTask(RemoteDesktopActivity activity, int generation, RemoteScreenClient session) {
        this.kind = 0;
        this.activity = activity;
        this.generation = generation;
        this.session = session;
    }

    public FrameTask(int generation, RemoteDesktopActivity activity, RemoteScreenClient session) {
        this.kind = 1;
        this.generation = generation;
        this.activity = activity;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // defer the update to the next animation frame
                View rootLayout = this.activity.rootLayout;
                rootLayout.postOnAnimation(new FrameTask(this.generation, this.activity, this.session));
                break;
            default:
                int classInit = RemoteDesktopActivity.CLASS_INIT;
                try {
                    // A task from an older generation, or one that arrives after a disconnect,
                    // skips the update but still runs the finally block.
                    if (this.generation == this.activity.sessionGeneration && this.activity.connected) {
                        RemoteDesktopView remoteDesktopView = this.activity.session;
                        if (remoteDesktopView != null) {
                            remoteDesktopView.applyUpdate(this.session);
                        }
                    }
                } finally {
                    // frameBusy is reset in the finally block, so it never stays set after
                    // applyUpdate throws.
                    this.activity.frameBusy.set(false);
                    if (this.generation == this.activity.sessionGeneration && this.activity.connected) {
                        TileCache tileCache = this.session.cache;
                        boolean isEmpty;
                        // The pending-tile queue is read only while holding the cache's lock that
                        // guards it.
                        synchronized (tileCache.lock) {
                            isEmpty = tileCache.pendingTiles.isEmpty();
                        }
                        // tiles arrived meanwhile: schedule another pass
                        if (!isEmpty) {
                            this.activity.scheduleSession(this.session, this.generation);
                        }
                    }
                }
                break;
        }
    }
}
