/*
 * Handler timeout for a MirrorSession. Mode 0 (resetTimeout) marks an unanswered display toggle as
 * failed and sets a status message. Mode 1 (frameTimeout) aborts mirroring through setError when
 * no frame has arrived.
 */
package app.overlay;

public final class StateCheckTask implements Runnable {
    public final int mode;
    public final MirrorSession session;

    public StateCheckTask(MirrorSession session, int mode) {
        this.mode = mode;
        this.session = session;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (mode) {
            case 0:
                MirrorSession mirrorSession = this.session;
                mirrorSession.pendingToggle = false;
                mirrorSession.failed = true;
                mirrorSession.statusMessage = "手机未确认屏幕状态，请尝试点亮手机或断开连接";
                mirrorSession.listener.c();
                return;
            default:
                MirrorSession mirrorSession2 = this.session;
                // Fires only if the session still has a shell, is locked, has not timed out and
                // has no error yet; otherwise the timeout is ignored.
                if (mirrorSession2.encoder != null && mirrorSession2.locked && !mirrorSession2.timedOut && mirrorSession2.errorMessage == null) {
                    mirrorSession2.setError("未收到手机画面，请确认手机已解锁并重试镜像");
                    return;
                }
                return;
        }
    }
}
