/*
 * Applies the phone's reply to a display-power toggle on the handler, ignoring replies from an
 * older generation. It cancels the 5-second toggle timeout, clears pendingToggle, updates the
 * screen-off, failure and status fields from the status code, and notifies the listener.
 */
package app.overlay;

public final class StatusTask implements Runnable {
    public final MirrorSession session;
    public final long generation;
    public final int status;
    public final boolean screenOn;

    public StatusTask(MirrorSession session, long generation, int status, boolean screenOn) {
        this.session = session;
        this.generation = generation;
        this.status = status;
        this.screenOn = screenOn;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MirrorSession mirrorSession = this.session;
        long generation = this.generation;
        int status = this.status;
        boolean screenOn = this.screenOn;
        if (mirrorSession.generation != generation) {
            return;
        }
        mirrorSession.handler.removeCallbacks(mirrorSession.resetTimeout);
        mirrorSession.pendingToggle = false;
        // Status 0 means success, and screenOn false records the phone display as off. Status 1
        // leaves failed unchanged and asks the user to unlock first. Any other value marks the
        // toggle as failed.
        if (status == 0) {
            mirrorSession.phoneScreenOff = !screenOn;
            mirrorSession.failed = false;
            mirrorSession.statusMessage = screenOn ? "已恢复手机显示" : "仅关闭手机显示，车机可继续操作";
        } else {
            if (status != 1) {
                mirrorSession.failed = true;
            }
            mirrorSession.statusMessage = status == 1 ? "请先在手机上解锁，再关闭手机显示" : "手机未能完成屏幕切换，可尝试点亮手机或断开连接";
        }
        mirrorSession.listener.c();
    }
}
